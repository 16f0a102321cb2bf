/*
 * Builds a DriverManagerDataSource from an entry's URL, username and password, ignoring the group
 * name; each connection request opens a new JDBC connection.
 */
package com.baomidou.mybatisplus.extension.plugins.datasource;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Provides a plain DriverManager data source for each entry.
 */
public class DriverManagerDataSourceProvider implements IDataSourceProvider {

    @Override
    public DataSource createDataSource(String group, DataSourceProperty property) {
        return new DriverManagerDataSource(property.getUrl(), property.getUsername(), property.getPassword());
    }

}
