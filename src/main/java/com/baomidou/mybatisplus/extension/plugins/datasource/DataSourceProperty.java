/*
 * Holds the key, JDBC URL and credentials of one entry in a sharding group.
 */
package com.baomidou.mybatisplus.extension.plugins.datasource;

import lombok.Data;

/**
 * Connection settings of one sharded data source.
 */
@Data
public class DataSourceProperty {

    private String key;

    private String url;

    private String username;

    private String password;

}
