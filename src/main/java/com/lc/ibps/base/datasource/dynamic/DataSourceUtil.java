package com.lc.ibps.base.datasource.dynamic;

import com.lc.ibps.base.core.util.AppUtil;

import javax.sql.DataSource;

public class DataSourceUtil {
	private DataSourceUtil() {
	}

	/**
	 * The data source bean named by the alias, or null when the context holds none.
	 */
	public static DataSource getDataSourceByAlias(String alias) {
		return (DataSource) AppUtil.getBean(alias);
	}
}
