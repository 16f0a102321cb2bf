package com.baomidou.mybatisplus.spring;

import org.mybatis.spring.SqlSessionFactoryBean;

/**
 * The factory bean that the customizers change.
 */
public class MybatisSqlSessionFactoryBean extends SqlSessionFactoryBean {
}
