/*
 * Command-line demo that wires a Spring context as an application would: one DataSource bean per
 * URL argument, a JdbcTemplate on the first, and an IDataSource list describing them. After
 * refresh it prints each alias's URL-derived type, looked-up type and schema, followed by the
 * current type and table-name case. It then prints what the holder reports after each of the three
 * selections and after clearing.
 */
package example;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Builds the application's part for the JDBC URLs given as arguments (aliases ds1, ds2, ...; the
 * first is default and leader, the second default and follower) and prints what the library answers.
 */
public class Example {
	public static void main(String[] args) {
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBean(AppUtil.class);
		List<DataSourceVo> list = new ArrayList<DataSourceVo>();
		for (int i = 0; i < args.length; i++) {
			// One instance serves both the JdbcTemplate and the alias bean, so the current type
			// and ds1's type come from the same source.
			DataSource ds = new DriverManagerDataSource(args[i]);
			if (i == 0) {
				context.registerBean(JdbcTemplate.class, () -> new JdbcTemplate(ds));
			}
			DataSourceVo vo = new DataSourceVo();
			vo.setAlias("ds" + (i + 1));
			// Taken from the URL text, so an unrecognised or upper-case prefix stores null here.
			vo.setDbType(DbUtil.getDbTypeByUrl(args[i]));
			// With three or more arguments only ds1 and ds2 are default, and the default selection
			// is expected to pick the last of them, ds2.
			vo.setIsDefault(i < 2);
			vo.setLeader(i == 0);
			vo.setFollower(i == 1);
			list.add(vo);
			// Registered under its alias so the alias lookups by bean name find it.
			context.registerBean(vo.getAlias(), DataSource.class, () -> ds);
		}
		context.registerBean(IDataSource.class, () -> () -> list);
		// Every lookup below needs this step, because refresh creates AppUtil and sets its static
		// context.
		context.refresh();

		for (DataSourceVo vo : list) {
			System.out.println(vo.getAlias() + " url type: " + vo.getDbType());
			System.out.println(vo.getAlias() + " type: " + DbUtil.getDBtypeByAliases(vo.getAlias()));
			System.out.println(vo.getAlias() + " schema: " + DbUtil.getDBSchemaByAlias(vo.getAlias()));
		}
		System.out.println("current type: " + DbUtil.getCurDBtype());
		System.out.println("table name case: " + DbUtil.getBusinessTableUpperOrLower());
		DbContextHolder.setDefaultDataSource();
		printHolder("default");
		DbContextHolder.setLeaderDataSource();
		printHolder("leader");
		DbContextHolder.setFollowerDataSource();
		printHolder("follower");
		// Clearing is expected to leave both alias and type null.
		DbContextHolder.clearDataSource();
		printHolder("cleared");
		context.close();
	}

	private static void printHolder(String label) {
		System.out.println(label + ": alias=" + DbContextHolder.getDataSource() + " type=" + DbContextHolder.getDbType());
	}
}
