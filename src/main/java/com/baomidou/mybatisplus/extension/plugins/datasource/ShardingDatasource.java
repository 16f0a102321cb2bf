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

    public ShardingDatasource(IDataSourceProvider provider, Map<String, DataSource> datasourceMap,
                              Map<String, DataSourceProperty> datasourcePropertyMap, ShardingProperties shardingProperties) {
        this.shardingProperties = shardingProperties;
        setTargetDataSources(new HashMap<>(datasourceMap));
    }

    @Override
    protected Object determineCurrentLookupKey() {
        Map<String, List<DataSourceProperty>> groups = shardingProperties.getDatasource();
        boolean read = ShardingKey.isRead() && groups.size() > 1;
        List<String> keys = new ArrayList<>();
        groups.forEach((group, list) -> {
            if (read != group.equals(shardingProperties.getPrimary())) {
                list.forEach(property -> keys.add(ShardingKey.getDatabaseKey(group, property.getKey())));
            }
        });
        return shardingProperties.getShardingStrategy().determineKey(keys);
    }

}
