/*
 * Marks SqlSessionTemplate as the only bean type that Spring Boot must create after database
 * initialization, so MyBatis sessions are set up once schema and data scripts have run.
 */
package com.baomidou.mybatisplus.autoconfigure;

import java.util.Collections;
import java.util.Set;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.boot.sql.init.dependency.AbstractBeansOfTypeDependsOnDatabaseInitializationDetector;

/**
 * Marks {@link SqlSessionTemplate} beans as depending on database initialization.
 */
class MybatisDependsOnDatabaseInitializationDetector extends AbstractBeansOfTypeDependsOnDatabaseInitializationDetector {

    @Override
    protected Set<Class<?>> getDependsOnDatabaseInitializationBeanTypes() {
        return Collections.singleton(SqlSessionTemplate.class);
    }

}
