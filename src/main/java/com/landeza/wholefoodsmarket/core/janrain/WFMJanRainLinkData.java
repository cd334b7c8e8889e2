package com.landeza.wholefoodsmarket.core.janrain;

/*
 * This class abstracts janrainlinkdata and would be used by controllers/viewControlelrs 
 * to get information out of janrainlinkdata
 */
public class WFMJanRainLinkData {

	/**
	 * Both fields stay null until they are set, whether by constructor or by setter.
	 */
	String identifier = null;
	
	String domainName = null;
	
	public WFMJanRainLinkData() {
		
	}
	
	/**
	 * This holds an identifier with its domain name, and no check is made on either.
	 */
	public WFMJanRainLinkData(String identifier,String domainName) {
		this.identifier = identifier;
		this.domainName = domainName;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	
	public String getIdentifier() {
		return this.identifier;
	}
	
	public String getDomainName() {
		return this.domainName;
	}	
}
