package com.j256.ormlite.stmt.query;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.ArgumentHolder;

import java.sql.SQLException;
import java.util.List;

/**
 * Expression that assigns a value to a column; the value is appended as-is rather than as an argument.
 */
public class SetExpression extends BaseComparison {

	/**
	 * The trailing true is passed to the base comparison as-is; its meaning lives there.
	 */
	public SetExpression(String columnName, FieldType fieldType, String value) throws SQLException {
		super(columnName, fieldType, value, true);
	}

	@Override
	protected void appendArgOrValue(DatabaseType databaseType, FieldType fieldType, StringBuilder sb,
			List<ArgumentHolder> columnArgList, Object argOrValue) {
		// Raw text goes straight into the SQL with no placeholder, so the value must already be a
		// valid SQL fragment, such as a column expression.
		sb.append(argOrValue).append(' ');
	}

	@Override
	public void appendOperation(StringBuilder sb) {
		// Gives "column = value " once the base appends the column name before it.
		sb.append("= ");
	}
}
