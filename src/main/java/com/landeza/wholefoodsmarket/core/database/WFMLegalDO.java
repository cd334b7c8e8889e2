/*
 * Maps legal documents keyed by _id; reading one eagerly loads the WFMLegalItemDO rows whose
 * WFMLegalDO foreign field points at it, up to two nested levels.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable
public class WFMLegalDO implements Serializable {
	
	private static final long serialVersionUID = 6310640779687082782L;

	@DatabaseField(id = true)
	public String _id;

	@ForeignCollectionField(eager = true, maxEagerLevel = 2)
	public Collection<WFMLegalItemDO> legal;
}
