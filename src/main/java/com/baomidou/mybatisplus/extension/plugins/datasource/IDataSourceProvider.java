/*
 * Turns one entry of a named group into a DataSource, and may fail with SQLException.
 */
package com.baomidou.mybatisplus.extension.plugins.datasource;

import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Creates the data source of one configured entry.
 */
public interface IDataSourceProvider {

    DataSource createDataSource(String group, DataSourceProperty property) throws SQLException;

}
