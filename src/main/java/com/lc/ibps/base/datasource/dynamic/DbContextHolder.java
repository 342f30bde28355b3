/*
 * Keeps, per thread, the alias of the data source to use and its database type in two inheritable
 * thread-locals. Callers set both directly or pick them from the configured data source list
 * (default, leader or follower), read them back with the getters, and clear both when done.
 */
package com.lc.ibps.base.datasource.dynamic;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import java.util.List;

/**
 * 线程变量中存储数据源别名和数据库类型
 */
public class DbContextHolder{
	//防止外部实例化
    private DbContextHolder(){}
    // 别名
    private static final ThreadLocal<String> contextHolderAlias = new InheritableThreadLocal<String>();
    // 数据库类型--Oracle，Mysql.
    private static final ThreadLocal<String> contextHolderDbType = new InheritableThreadLocal<String>();
    // 设置数据源
    public static void setDataSource(String dbAlias,String dbType) {
    	contextHolderAlias.set(dbAlias);
    	contextHolderDbType.set(dbType);
    }

    // 设置默认数据源
    public static void setDefaultDataSource(){
    	IDataSource iDataSource=AppUtil.getBean(IDataSource.class);
    	List<DataSourceVo>list=iDataSource.getAllDataSourceVo();
    	String dbAlias="";
    	// Scanning continues after a match, so if several entries are marked default the last one
    	// in the list wins; with none, the alias stays an empty string.
    	for(DataSourceVo obj:list){
    		if(obj.getIsDefault()){
    			dbAlias=obj.getAlias();
    		}
    	}
    	// The type comes from the db.dbType property, not from the matched entry.
    	String dbType=AppUtil.getProperty("db.dbType");
    	contextHolderAlias.set(dbAlias);
    	contextHolderDbType.set(dbType);
    }
    
    /**
     * 主数据源---设置主数据源alias和dbtype
     */
    public static void setLeaderDataSource(){
    	IDataSource iDataSource=AppUtil.getBean(IDataSource.class);
    	List<DataSourceVo>list=iDataSource.getAllDataSourceVo();
    	String dbAlias="";
    	String dbType="";
    	for(DataSourceVo obj:list){
    		// Only an entry that is both default and leader counts; with no match both values are
    		// set to empty strings rather than left unchanged.
    		if(obj.isDefault() && obj.isLeader()){
    			dbAlias=obj.getAlias();
    			dbType=obj.getDbType();
    		}
    	}
    	contextHolderAlias.set(dbAlias);
    	contextHolderDbType.set(dbType);
    }
    
    /**
     * 备数据源---设置备数据源alias和dbtype
     */
    public static void setFollowerDataSource() {
    	IDataSource iDataSource = AppUtil.getBean(IDataSource.class);
    	List<DataSourceVo> list = iDataSource.getAllDataSourceVo();
    	String dbAlias = "";
    	String dbType = "";
    	for(DataSourceVo obj : list) {
    		if(obj.isDefault() && obj.isFollower()) {
    			dbAlias = obj.getAlias();
    			dbType = obj.getDbType();
    		}
    	}
    	
    	contextHolderAlias.set(dbAlias);
    	contextHolderDbType.set(dbType);
    }

    // 获取数据源
    public static String getDataSource() {
        return contextHolderAlias.get();
    }
    
    // 获取数据源类型
    public static String getDbType() {
        return contextHolderDbType.get();
    }

    // 清除数据源
    public static void clearDataSource() {
    	contextHolderAlias.remove();
    	contextHolderDbType.remove();
    }
   
 

}
