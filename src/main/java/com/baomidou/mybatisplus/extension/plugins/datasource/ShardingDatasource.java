/*
 * Routes each connection request to one target data source. The strategy picks among the primary
 * group's keys for writes and among all other groups' keys for reads, using the current thread's
 * flag in ShardingKey.
 */
package com.baomidou.mybatisplus.extension.plugins.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * Sends reads to the groups other than the primary one, the rest to the primary group.
 */
public class ShardingDatasource extends AbstractRoutingDataSource {

    private final ShardingProperties shardingProperties;

    private final List<String> writeKeys = new ArrayList<>();

    private final List<String> readKeys = new ArrayList<>();

    public ShardingDatasource(IDataSourceProvider provider, Map<String, DataSource> datasourceMap,
                              Map<String, DataSourceProperty> datasourcePropertyMap, ShardingProperties shardingProperties) {
        this.shardingProperties = shardingProperties;
        setTargetDataSources(new HashMap<>(datasourceMap));
        // Keys take the form group.key and must match datasourceMap's keys; e.g. primary master
        // with slave entries s1 and s2 gives writeKeys [master.m1] and readKeys [slave.s1,
        // slave.s2].
        shardingProperties.getDatasource().forEach((group, list) -> list.forEach(property ->
            (group.equals(shardingProperties.getPrimary()) ? writeKeys : readKeys).add(ShardingKey.getDatabaseKey(group, property.getKey()))));
    }

    @Override
    protected Object determineCurrentLookupKey() {
        // With a single group, reads use the write list instead of the empty read list.
        boolean read = ShardingKey.isRead() && shardingProperties.getDatasource().size() > 1;
        return shardingProperties.getShardingStrategy().determineKey(read ? readKeys : writeKeys);
    }

}
