package com.baomidou.mybatisplus.extension.plugins.datasource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Data;

/**
 * Settings bound from mybatis-plus.sharding.
 */
@Data
public class ShardingProperties {

    /** The group that takes the writes. */
    private String primary;

    /** Group name to its data sources. */
    private Map<String, List<DataSourceProperty>> datasource = new LinkedHashMap<>();

    /** Picks one of the candidate keys, at random by default. */
    private IShardingStrategy shardingStrategy = keys -> keys.get(ThreadLocalRandom.current().nextInt(keys.size()));

}
