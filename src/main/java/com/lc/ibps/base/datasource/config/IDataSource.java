package com.lc.ibps.base.datasource.config;

import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import java.util.List;

/**
 * The application's configured data sources; the application supplies it as a bean.
 */
public interface IDataSource {
	List<DataSourceVo> getAllDataSourceVo();
}
