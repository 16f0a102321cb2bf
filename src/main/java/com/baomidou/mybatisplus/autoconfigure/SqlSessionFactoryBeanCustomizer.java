package com.baomidou.mybatisplus.autoconfigure;

import com.baomidou.mybatisplus.spring.MybatisSqlSessionFactoryBean;

/**
 * Callback interface that can be used to customize a {@link MybatisSqlSessionFactoryBean}.
 */
@FunctionalInterface
public interface SqlSessionFactoryBeanCustomizer {

    /**
     * Customize the {@link MybatisSqlSessionFactoryBean}.
     *
     * @param factoryBean the {@link MybatisSqlSessionFactoryBean} to customize
     */
    void customize(MybatisSqlSessionFactoryBean factoryBean);

}
