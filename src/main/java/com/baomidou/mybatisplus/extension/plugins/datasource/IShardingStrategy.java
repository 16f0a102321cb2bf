package com.baomidou.mybatisplus.extension.plugins.datasource;

import java.util.List;

/**
 * Chooses which data source serves a statement.
 */
@FunctionalInterface
public interface IShardingStrategy {

    /**
     * Returns one of the candidate database keys.
     */
    String determineKey(List<String> keys);

}
