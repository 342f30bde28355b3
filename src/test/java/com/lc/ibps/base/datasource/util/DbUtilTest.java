/*
 * Checks DbUtil's ways of naming a database type and schema: from URL text, from a driver class
 * name, from a data source object, and from the current JdbcTemplate or an alias bean reached
 * through AppUtil. configure builds a context holding AppUtil, a JdbcTemplate on the first URL,
 * and one DataSource bean per URL named ds1, ds2 and so on.
 */
package com.lc.ibps.base.datasource.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lc.ibps.base.core.util.AppUtil;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DbUtilTest {
	private static final String H2 = "jdbc:h2:mem:dbutil";
	private static final String PG = "jdbc:postgresql://127.0.0.1:5432/test?user=postgres";

	private GenericApplicationContext context;

	@After
	public void tearDown() {
		if (context != null) {
			context.close();
		}
	}

	/** A context with an alias bean for each URL, and a JdbcTemplate on the first. */
	private void configure(String... urls) {
		context = new GenericApplicationContext();
		context.registerBean(AppUtil.class);
		// getCurDBtype follows this template, which wraps its own data source for urls[0],
		// separate from the ds1 bean.
		context.registerBean(JdbcTemplate.class, () -> new JdbcTemplate(new DriverManagerDataSource(urls[0])));
		for (int i = 0; i < urls.length; i++) {
			// Copied to a local because the bean lambda can capture only an effectively final
			// variable, and i changes on each pass.
			String url = urls[i];
			// The bean name is the alias that DataSourceUtil hands to AppUtil.getBean, so
			// getDBtypeByAliases("ds1") reaches this bean.
			context.registerBean("ds" + (i + 1), DataSource.class, () -> new DriverManagerDataSource(url));
		}
		context.refresh();
	}

	@Test
	public void typeByUrl() {
		assertEquals("mysql", DbUtil.getDbTypeByUrl("jdbc:mysql://localhost/db"));
		// Both SQL Server prefixes, with and without microsoft, map to mssql.
		assertEquals("mssql", DbUtil.getDbTypeByUrl("jdbc:microsoft:sqlserver://localhost"));
		assertEquals("mssql", DbUtil.getDbTypeByUrl("jdbc:sqlserver://localhost"));
		assertEquals("kingbase", DbUtil.getDbTypeByUrl("jdbc:kingbase8://localhost/db"));
		// Upper case gives null, so prefix matching is case-sensitive.
		assertNull(DbUtil.getDbTypeByUrl("JDBC:MYSQL://localhost/db"));
		assertNull(DbUtil.getDbTypeByUrl("jdbc:unknown:db"));
		assertNull(DbUtil.getDbTypeByUrl(""));
		assertNull(DbUtil.getDbTypeByUrl(null));
	}

	@Test
	public void typeByDriverFollowsTestOrder() {
		assertEquals("oracle", DbUtil.getDbTypeByDriver("oracle.jdbc.OracleDriver"));
		assertEquals("h2", DbUtil.getDbTypeByDriver("org.h2.Driver"));
		assertEquals("kingbase", DbUtil.getDbTypeByDriver("com.kingbase8.Driver"));
		assertEquals("postgres", DbUtil.getDbTypeByDriver("org.postgresql.Driver"));
		// This name contains dm (inside admin), kingbase and postgres, so expecting dm fixes which
		// check is tried first.
		assertEquals("dm", DbUtil.getDbTypeByDriver("admin.kingbase.postgres.Driver"));
		assertNull(DbUtil.getDbTypeByDriver(null));
	}

	@Test
	public void typeByDataSource() throws Exception {
		assertEquals("h2", DbUtil.getDbTypeByDataSource(new DriverManagerDataSource(H2)));
		assertEquals("postgres", DbUtil.getDbTypeByDataSource(new DriverManagerDataSource(PG)));
		// Same driver and host as PG but expected to yield null, so the type is not read from the
		// URL text alone.
		assertNull(DbUtil.getDbTypeByDataSource(new DriverManagerDataSource("jdbc:postgresql://127.0.0.1:1/test")));
		assertNull(DbUtil.getDbTypeByDataSource(null));
	}

	@Test
	public void schemaByDataSource() throws Exception {
		assertEquals("demo", DbUtil.getDbSchemaByDataSource(new DriverManagerDataSource(PG + "&currentSchema=demo")));
		assertEquals("other", DbUtil.getDbSchemaByDataSource(new DriverManagerDataSource(PG + "&searchpath=other")));
		// Without currentSchema or searchpath, the postgres schema is expected to be public, and
		// H2 gives none.
		assertEquals("public", DbUtil.getDbSchemaByDataSource(new DriverManagerDataSource(PG)));
		assertNull(DbUtil.getDbSchemaByDataSource(new DriverManagerDataSource(H2)));
	}

	@Test
	public void currentTypeAndTableNameCase() {
		configure(H2);
		assertEquals("h2", DbUtil.getCurDBtype());
		// H2 keeps the default table-name case, while postgres expects upper case.
		assertEquals(DbUtil.BUSINESS_DEF, DbUtil.getBusinessTableUpperOrLower());

		context.close();
		configure(PG);
		assertEquals("postgres", DbUtil.getCurDBtype());
		assertEquals(DbUtil.BUSINESS_UPPER, DbUtil.getBusinessTableUpperOrLower());
	}

	@Test
	public void typeAndSchemaByAlias() {
		configure(H2, PG + "&currentSchema=demo");
		assertEquals("h2", DbUtil.getDBtypeByAliases("ds1"));
		assertEquals("postgres", DbUtil.getDBtypeByAliases("ds2"));
		assertEquals("demo", DbUtil.getDBSchemaByAlias("ds2"));
		// An unknown alias makes AppUtil.getBean return null, and both lookups are expected to
		// answer null rather than throw.
		assertNull(DbUtil.getDBtypeByAliases("missing"));
		assertNull(DbUtil.getDBSchemaByAlias("missing"));
	}
}
