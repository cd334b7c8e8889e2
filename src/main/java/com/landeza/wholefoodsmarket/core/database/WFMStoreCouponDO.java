/*
 * Groups coupon items under an offer type and pid; the database generates _id, and loading a group
 * eagerly pulls in every WFMStoreCouponItemsDO that points back to it.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable
public class WFMStoreCouponDO {

	@DatabaseField(generatedId = true, index = true)
	public Integer _id;

	@DatabaseField()
	public String offerType;
	
	@DatabaseField
	public String pid;

    @ForeignCollectionField(eager = true, maxEagerLevel = 99)
	public Collection<WFMStoreCouponItemsDO> coupons;

}
