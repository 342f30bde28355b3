/*
 * Works out which database family a JDBC URL, driver class name or live data source belongs to,
 * returning short keys such as "mysql" or "oracle", or null when nothing matches. The data-source
 * variants open a connection, read its metadata and close it, and getDbSchemaByDataSource also
 * parses the schema out of a PostgreSQL URL. The alias and current-database wrappers resolve a
 * DataSource and delegate to those, and getBusinessTableUpperOrLower maps the current database
 * type to a table-name case flag.
 */
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class DbUtil {
	private static Logger logger = LoggerFactory.getLogger(DbUtil.class);

	private DbUtil() {
	}

	/**
	 * Case flags returned by getBusinessTableUpperOrLower; "def" is the fallback for unrecognised
	 * databases.
	 */
	public static final String BUSINESS_DEF = "def";
	public static final String BUSINESS_UPPER = "upper";
	public static final String BUSINESS_LOWER = "lower";

	public static String getDbTypeByUrl(String url) {
		if (StringUtil.isEmpty(url)) {
			return null;
		}
		if (url.startsWith("jdbc:derby:")) {
			return "derby";
		}
		if (url.startsWith("jdbc:mysql:")) {
			return "mysql";
		}
		if (url.startsWith("jdbc:oracle:")) {
			return "oracle";
		}
		if (url.startsWith("jdbc:microsoft:") || url.startsWith("jdbc:sqlserver:")) {
			return "mssql";
		}
		if (url.startsWith("jdbc:sybase:Tds:")) {
			return "sybase";
		}
		if (url.startsWith("jdbc:jtds:")) {
			return "jtds";
		}
		if (url.startsWith("jdbc:fake:") || url.startsWith("jdbc:mock:")) {
			return "mock";
		}
		if (url.startsWith("jdbc:postgresql:")) {
			return "postgres";
		}
		if (url.startsWith("jdbc:hsqldb:")) {
			return "hsql";
		}
		if (url.startsWith("jdbc:db2:")) {
			return "db2";
		}
		if (url.startsWith("jdbc:sqlite:")) {
			return "sqlite";
		}
		if (url.startsWith("jdbc:ingres:")) {
			return "ingres";
		}
		if (url.startsWith("jdbc:h2:")) {
			return "h2";
		}
		if (url.startsWith("jdbc:mckoi:")) {
			return "mckoi";
		}
		if (url.startsWith("jdbc:cloudscape:")) {
			return "cloudscape";
		}
		if (url.startsWith("jdbc:informix-sqli:")) {
			return "informix";
		}
		if (url.startsWith("jdbc:timesten:")) {
			return "timesten";
		}
		if (url.startsWith("jdbc:as400:")) {
			return "as400";
		}
		if (url.startsWith("jdbc:sapdb:")) {
			return "sapdb";
		}
		if (url.startsWith("jdbc:JSQLConnect:")) {
			return "JSQLConnect";
		}
		if (url.startsWith("jdbc:JTurbo:")) {
			return "JTurbo";
		}
		if (url.startsWith("jdbc:firebirdsql:")) {
			return "firebirdsql";
		}
		if (url.startsWith("jdbc:interbase:")) {
			return "interbase";
		}
		if (url.startsWith("jdbc:pointbase:")) {
			return "pointbase";
		}
		if (url.startsWith("jdbc:edbc:")) {
			return "edbc";
		}
		if (url.startsWith("jdbc:mimer:multi1:")) {
			return "mimer";
		}
		if (url.startsWith("jdbc:dm:")) {
			return "dm";
		}
		if (url.startsWith("jdbc:kingbase8:")) {
			return "kingbase";
		}
		return null;
	}

	/**
	 * Matches case-sensitive substrings in order, and the first hit wins, so the order decides
	 * overlaps: "com.mysql.cj.jdbc.Driver" stops at "mysql" before the "dm" test is reached. It
	 * recognises fewer keys than getDbTypeByUrl.
	 */
	public static String getDbTypeByDriver(String driver) {
		if (StringUtil.isEmpty(driver)) {
			return null;
		}
		if (driver.contains("oracle")) {
			return "oracle";
		}
		if (driver.contains("SQLServer")) {
			return "mssql";
		}
		if (driver.contains("db2")) {
			return "db2";
		}
		if (driver.contains("mysql")) {
			return "mysql";
		}
		if (driver.contains("h2")) {
			return "h2";
		}
		if (driver.contains("dm")) {
			return "dm";
		}
		if (driver.contains("kingbase")) {
			return "kingbase";
		}
		if (driver.contains("postgres")) {
			return "postgres";
		}
		return null;
	}

	/**
	 * Opens a connection and always closes it, ignoring any failure on close. Any failure while
	 * connecting or reading metadata is logged and returns null instead of throwing.
	 */
	public static String getDbTypeByDataSource(DataSource ds) throws SQLException {
		// A null or empty data source gives null without opening a connection.
		if (BeanUtils.isEmpty(ds)) {
			return null;
		}
		Connection conn = null;
		try {
			conn = ds.getConnection();
			// 根据DatabaseMetaData对象获取数据库的关键字及名字来判断是哪种数据库
			DatabaseMetaData dbmd = conn.getMetaData();
			String dataBaseType = dbmd.getDatabaseProductName();
			// The product name is tested with case-sensitive substrings in this order; an unlisted
			// product returns null.
			if (dataBaseType.contains("Oracle")) {
				return "oracle";
			} else if (dataBaseType.contains("SQL Server")) {
				return "mssql";
			} else if (dataBaseType.contains("DB2")) {
				return "db2";
			} else if (dataBaseType.contains("MySQL")) {
				return "mysql";
			} else if (dataBaseType.contains("H2")) {
				return "h2";
			} else if (dataBaseType.contains("dm") || dataBaseType.contains("DM DBMS")) {
				return "dm";
			} else if (dataBaseType.contains("kingbase") || dataBaseType.contains("KingbaseES")) {
				return "kingbase";
			} else if (dataBaseType.contains("PostgreSQL")) {
				return "postgres";
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
			return null;
		} finally {
			try {
				if (null != conn) {
					if (!conn.isClosed()) {
						conn.close();
					}
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Only PostgreSQL data sources yield a schema; other products give null, and failures are
	 * logged and give null. The connection is closed afterwards in the same way as in
	 * getDbTypeByDataSource.
	 */
	public static String getDbSchemaByDataSource(DataSource ds) throws SQLException {
		if (BeanUtils.isEmpty(ds)) {
			return null;
		}
		Connection conn = null;
		try {
			conn = ds.getConnection();
			// 根据DatabaseMetaData对象获取数据库的关键字及名字来判断是哪种数据库
			DatabaseMetaData dbmd = conn.getMetaData();
			String dataBaseType = dbmd.getDatabaseProductName();
			if (dataBaseType.contains("PostgreSQL")) {
				//查询searchpath或currentSchema配置的schema，未配置时为public
				String url = dbmd.getURL();
				//取出 ?后面的参数
				String[] urlArray = url.split("\\?");
				// The parameters are taken from the text after the first "?"; a URL without one
				// falls back to "public".
				if (urlArray.length == 1) {
					return "public";
				}
				String urlParam = urlArray[1];
				//searchpath=yutest&amp;prepareThreshold=500
				//或者 .....driver=ru.yandex.clickhouse.ClickHouseDriver&currentSchema=work"后面也可带其他参数如若干个:&a=1&b=2&c=3
				if (urlParam.contains("searchpath=")) {
					//searchpath=yutest&amp;prepareThreshold=500
					if (urlParam.contains("&amp;")) {
						String[] urlParamArray = urlParam.split("&amp;");
						for (String urlParamItem : urlParamArray) {
							if (urlParamItem.contains("searchpath=")) {
								// replaceAll strips the key text and leaves the value; a key with
								// an empty value returns an empty string, not "public".
								return urlParamItem.replaceAll("searchpath=", "");
							}
						}
					} else {
						String[] urlParamArray = urlParam.split("&");
						for (String urlParamItem : urlParamArray) {
							if (urlParamItem.contains("searchpath=")) {
								return urlParamItem.replaceAll("searchpath=", "");
							}
						}
					}
				}
				if (urlParam.contains("currentSchema=")) {
					// Splits on a literal "&amp;" when that escape appears anywhere, else on "&".
					// Example: "currentSchema=work&a=1" splits into "currentSchema=work" and
					// "a=1", and "work" is returned.
					if (urlParam.contains("&amp;")) {
						String[] urlParamArray = urlParam.split("&amp;");
						for (String urlParamItem : urlParamArray) {
							if (urlParamItem.contains("currentSchema=")) {
								return urlParamItem.replaceAll("currentSchema=", "");
							}
						}
					} else {
						String[] urlParamArray = urlParam.split("&");
						for (String urlParamItem : urlParamArray) {
							if (urlParamItem.contains("currentSchema=")) {
								return urlParamItem.replaceAll("currentSchema=", "");
							}
						}
					}
				}
				// Reached when the URL has parameters but neither key.
				return "public";
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
			return null;
		} finally {
			try {
				if (null != conn) {
					if (!conn.isClosed()) {
						conn.close();
					}
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Each call opens and closes a connection on the JdbcTemplate bean's data source and returns
	 * null when detection fails.
	 */
	public static String getCurDBtype() {
		logger.info("getCurDBtype");
		JdbcTemplate jdbcTemplate = AppUtil.getBean(JdbcTemplate.class);
		String dbtype = null;
		try {
			dbtype = getDbTypeByDataSource(jdbcTemplate.getDataSource());
		} catch (SQLException e1) {
			logger.warn(e1.getMessage(), e1);
		}
		return dbtype;
	}

	/**
	 * Resolves the alias through DataSourceUtil and returns null when detection fails;
	 * SQLExceptions are logged rather than rethrown.
	 */
	public static String getDBtypeByAliases(String aliases) {
		logger.info("getDBtypeByAliases aliases=" + aliases);
		String dbtype = null;
		try {
			dbtype = getDbTypeByDataSource(DataSourceUtil.getDataSourceByAlias(aliases));
		} catch (SQLException e1) {
			logger.warn(e1.getMessage(), e1);
		}
		return dbtype;
	}

	/**
	 * Same pattern as getDBtypeByAliases but for the PostgreSQL schema, so aliases of other
	 * databases give null.
	 */
	public static String getDBSchemaByAlias(String alias) {
		logger.info("getDBSchemaByAlias alias=" + alias);
		String schema = null;
		try {
			schema = getDbSchemaByDataSource(DataSourceUtil.getDataSourceByAlias(alias));
		} catch (SQLException e1) {
			logger.warn(e1.getMessage(), e1);
		}
		return schema;
	}

	// 各种数据库业务表名创建大小写标识
	public static String getBusinessTableUpperOrLower() {
		if ("oracle".equals(getCurDBtype())) {
			return BUSINESS_UPPER;
		} else if ("mssql".equals(getCurDBtype())) {
			return BUSINESS_DEF;
		} else if ("db2".equals(getCurDBtype())) {
			return BUSINESS_DEF;
		} else if ("mysql".equals(getCurDBtype())) {
			return BUSINESS_LOWER;
		} else if ("h2".equals(getCurDBtype())) {
			return BUSINESS_DEF;
		} else if ("dm".equals(getCurDBtype())) {
			return BUSINESS_UPPER;
		} else if ("kingbase".equals(getCurDBtype())) {
			return BUSINESS_UPPER;
		} else if ("postgres".equals(getCurDBtype())) {
			return BUSINESS_UPPER;
		} else {
			return BUSINESS_DEF;
		}
	}
}
