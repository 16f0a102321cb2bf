/*
 * Builds sharding support when mybatis-plus.sharding.primary is set. It registers bound
 * properties, a data source provider, a sharding processor, a primary routing DataSource, an inner
 * interceptor and a transaction factory, and each bean backs off when the application defines its
 * own. shardingDatasource turns every configured group entry into a DataSource through the
 * provider. The interceptor and transaction factory appear only once that data source bean exists.
 */
package com.baomidou.mybatisplus.autoconfigure;

import com.baomidou.mybatisplus.extension.plugins.datasource.DataSourceProperty;
import com.baomidou.mybatisplus.extension.plugins.datasource.DefaultShardingProcessor;
import com.baomidou.mybatisplus.extension.plugins.datasource.DriverManagerDataSourceProvider;
import com.baomidou.mybatisplus.extension.plugins.datasource.IDataSourceProvider;
import com.baomidou.mybatisplus.extension.plugins.datasource.IShardingProcessor;
import com.baomidou.mybatisplus.extension.plugins.datasource.IShardingStrategy;
import com.baomidou.mybatisplus.extension.plugins.datasource.ShardingDatasource;
import com.baomidou.mybatisplus.extension.plugins.datasource.ShardingKey;
import com.baomidou.mybatisplus.extension.plugins.datasource.ShardingProperties;
import com.baomidou.mybatisplus.extension.plugins.inner.InnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.ShardingInnerInterceptor;
import com.baomidou.mybatisplus.spring.transaction.ShardingManagedTransactionFactory;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.ibatis.transaction.TransactionFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * Ordered before Spring Boot's DataSourceAutoConfiguration so the sharding data source is
 * registered first, and the default single data source, which backs off when a DataSource bean
 * exists, is not created alongside it.
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "mybatis-plus.sharding", name = "primary")
@AutoConfigureBefore(DataSourceAutoConfiguration.class)
public class ShardingAutoConfiguration {

    /**
     * 数据源分片属性
     */
    @Bean
    @ConfigurationProperties(prefix = "mybatis-plus.sharding")
    @ConditionalOnMissingBean
    public ShardingProperties shardingProperties() {
        return new ShardingProperties();
    }

    /**
     * 数据源提供者
     */
    @Bean
    @ConditionalOnMissingBean(IDataSourceProvider.class)
    public IDataSourceProvider dataSourceProvider() {
        return new DriverManagerDataSourceProvider();
    }

    /**
     * 分片处理器
     */
    @Bean
    @ConditionalOnMissingBean(IShardingProcessor.class)
    public IShardingProcessor shardingProcessor() {
        return new DefaultShardingProcessor();
    }

    /**
     * 分片数据源
     */
    @Bean
    @Primary
    @ConditionalOnMissingBean(DataSource.class)
    public ShardingDatasource shardingDatasource(ShardingProperties shardingProperties,
                                                 IDataSourceProvider provider, ObjectProvider<IShardingStrategy> shardingStrategyProvider) throws SQLException {
        // getIfAvailable yields null when no IShardingStrategy bean is defined, and then the
        // strategy bound from configuration is kept; a bean, when present, overrides it.
        IShardingStrategy shardingStrategy = shardingStrategyProvider.getIfAvailable();
        if (shardingStrategy != null) {
            shardingProperties.setShardingStrategy(shardingStrategy);
        }
        
        // Stops startup with a clear message when no group is configured at all.
        if (shardingProperties.getDatasource().isEmpty()) {
            throw new IllegalArgumentException("mybatis-plus.sharding.datasource cannot be empty");
        }
        
        Map<String, DataSource> datasourceMap = new ConcurrentHashMap<>();
        Map<String, DataSourceProperty> datasourcePropertyMap = new ConcurrentHashMap<>();
        // Each map entry is a group name with its list of data source properties; a null or empty
        // list aborts startup, naming the group.
        shardingProperties.getDatasource().forEach((group, list) -> {
            if (list == null || list.isEmpty()) {
                throw new IllegalArgumentException("Datasource group cannot be empty: " + group);
            }
            
            for (DataSourceProperty property : list) {
                if (property.getKey() == null || property.getKey().trim().isEmpty()) {
                    throw new IllegalArgumentException("Datasource key cannot be empty");
                }
                
                // The map key combines group and entry key through ShardingKey. For example, two
                // entries both keyed a in group g1 yield the same combined key, and the second one
                // stops startup at the duplicate check below.
                String key = ShardingKey.getDatabaseKey(group, property.getKey());
                if (datasourceMap.containsKey(key)) {
                    throw new IllegalArgumentException("Duplicate datasource key: " + key);
                }
                
                // createDataSource throws the checked SQLException, which a forEach lambda cannot
                // rethrow, so it is wrapped in an unchecked exception that names the key and
                // aborts bean creation. The property is stored only after its data source is
                // built, which keeps both maps in step.
                try {
                    datasourceMap.put(key, provider.createDataSource(group, property));
                    datasourcePropertyMap.put(key, property);
                } catch (SQLException e) {
                    throw new IllegalStateException("Cannot create datasource " + key, e);
                }
            }
        });
        // Hands over the provider together with both maps, so the per-key settings travel with the
        // built data sources.
        return new ShardingDatasource(provider, datasourceMap, datasourcePropertyMap, shardingProperties);
    }

    /**
     * 分片拦截器
     */
    @Bean
    @ConditionalOnMissingBean(name = "shardingInnerInterceptor")
    @ConditionalOnBean(ShardingDatasource.class)
    public InnerInterceptor shardingInnerInterceptor(IShardingProcessor shardingProcessor) {
        // Created only while a ShardingDatasource bean exists and no bean named
        // shardingInnerInterceptor is defined.
        return new ShardingInnerInterceptor(shardingProcessor);
    }

    @Bean
    @ConditionalOnMissingBean(TransactionFactory.class)
    @ConditionalOnBean(ShardingDatasource.class)
    public TransactionFactory shardingManagedTransactionFactory() {
        // Registered only when no other TransactionFactory bean exists and the sharding data
        // source is present.
        return new ShardingManagedTransactionFactory();
    }
}
