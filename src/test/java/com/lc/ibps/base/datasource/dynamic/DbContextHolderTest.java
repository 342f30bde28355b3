/*
 * Checks the per-thread data-source holder in two ways. First, values set on one thread reach
 * threads started afterwards and vanish on clear. Second, the default, leader and follower
 * selections pick an entry from the IDataSource bean. Each selection test builds a small Spring
 * context so that AppUtil's static context points at the entry list. tearDown resets the holder,
 * the db.dbType property and the context, because all three outlive a single test.
 */
package com.lc.ibps.base.datasource.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

public class DbContextHolderTest {
	private GenericApplicationContext context;

	@After
	public void tearDown() {
		DbContextHolder.clearDataSource();
		System.clearProperty("db.dbType");
		if (context != null) {
			context.close();
		}
	}

	private void configure(DataSourceVo... entries) {
		context = new GenericApplicationContext();
		context.registerBean(AppUtil.class);
		// The outer lambda supplies the bean, and the inner one is the IDataSource itself,
		// returning the given entries.
		context.registerBean(IDataSource.class, () -> () -> Arrays.asList(entries));
		// Refreshing creates AppUtil, whose setApplicationContext points the static lookups at
		// this context; selections made before it would see no entries.
		context.refresh();
	}

	private static DataSourceVo entry(String alias, String dbType, boolean isDefault, boolean leader, boolean follower) {
		DataSourceVo vo = new DataSourceVo();
		vo.setAlias(alias);
		vo.setDbType(dbType);
		vo.setIsDefault(isDefault);
		vo.setLeader(leader);
		vo.setFollower(follower);
		return vo;
	}

	private static void assertHeld(String alias, String dbType) {
		assertEquals(alias, DbContextHolder.getDataSource());
		assertEquals(dbType, DbContextHolder.getDbType());
	}

	@Test
	public void holdsPerThreadInheritsAndClears() throws Exception {
		DbContextHolder.setDataSource("a", "mysql");
		String[] seen = new String[2];
		// Started after the set, so the values it reads show that they pass to new threads; join
		// below makes the array writes visible here.
		Thread child = new Thread(() -> {
			seen[0] = DbContextHolder.getDataSource();
			seen[1] = DbContextHolder.getDbType();
		});
		child.start();
		child.join();
		assertEquals("a", seen[0]);
		assertEquals("mysql", seen[1]);
		DbContextHolder.clearDataSource();
		assertNull(DbContextHolder.getDataSource());
		assertNull(DbContextHolder.getDbType());
	}

	@Test
	public void defaultTakesLastDefaultAliasAndConfiguredType() {
		System.setProperty("db.dbType", "oracle");
		// Two entries are default, and the expected c shows the last one wins, while the type
		// comes from db.dbType rather than from c's dm.
		configure(entry("a", "mysql", true, false, false), entry("b", "h2", false, false, false),
				entry("c", "dm", true, false, false));
		DbContextHolder.setDefaultDataSource();
		assertHeld("c", "oracle");

		context.close();
		// With no default entry, the alias falls back to the empty string, while the type still
		// comes from the property.
		configure(entry("b", "h2", false, true, false));
		DbContextHolder.setDefaultDataSource();
		assertHeld("", "oracle");
	}

	@Test
	public void leaderNeedsDefaultAndLeader() {
		// Only b is both default and leader: a lacks default, and c lacks leader.
		configure(entry("a", "mysql", false, true, false), entry("b", "h2", true, true, false),
				entry("c", "dm", true, false, true));
		DbContextHolder.setLeaderDataSource();
		assertHeld("b", "h2");

		context.close();
		configure(entry("a", "mysql", false, true, false));
		DbContextHolder.setLeaderDataSource();
		// A leader that is not default is not enough, and both values become empty strings, not
		// null.
		assertHeld("", "");
	}

	@Test
	public void followerNeedsDefaultAndFollower() {
		configure(entry("a", "mysql", false, false, true), entry("b", "h2", true, true, false),
				entry("c", "dm", true, false, true));
		DbContextHolder.setFollowerDataSource();
		assertHeld("c", "dm");

		context.close();
		configure(entry("a", "mysql", false, false, true));
		DbContextHolder.setFollowerDataSource();
		assertHeld("", "");
	}
}
