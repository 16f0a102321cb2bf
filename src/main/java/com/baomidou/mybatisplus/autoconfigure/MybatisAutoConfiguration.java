/*
 * Registers the MyBatis SqlSessionFactory and SqlSessionTemplate after the DataSource
 * auto-configuration has run. Each bean backs off if the application defines its own. The factory
 * is built from the DataSource, every Interceptor bean in order, an optional TransactionFactory,
 * and then each SqlSessionFactoryBeanCustomizer. The template wraps whichever factory ends up in
 * the context.
 */
package com.baomidou.mybatisplus.autoconfigure;

import com.baomidou.mybatisplus.spring.MybatisSqlSessionFactoryBean;

import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.transaction.TransactionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.annotation.Bean;

/**
 * Builds the SqlSessionFactory and its SqlSessionTemplate.
 */
@AutoConfiguration(after = DataSourceAutoConfiguration.class)
public class MybatisAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public SqlSessionFactory sqlSessionFactory(DataSource dataSource, ObjectProvider<Interceptor> interceptors,
                                               ObjectProvider<TransactionFactory> transactionFactory,
                                               ObjectProvider<SqlSessionFactoryBeanCustomizer> customizers) throws Exception {
        MybatisSqlSessionFactoryBean factory = new MybatisSqlSessionFactoryBean();
        factory.setDataSource(dataSource);
        factory.setPlugins(interceptors.orderedStream().toArray(Interceptor[]::new));
        transactionFactory.ifAvailable(factory::setTransactionFactory);
        // Customizers run last, in bean order, so they can replace the data source, plugins or
        // transaction factory set above; the test's customizer installs the mapper configuration
        // this way.
        customizers.orderedStream().forEach(customizer -> customizer.customize(factory));
        return factory.getObject();
    }

    @Bean
    @ConditionalOnMissingBean
    public SqlSessionTemplate sqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
        return new SqlSessionTemplate(sqlSessionFactory);
    }

}
