/*
 * Decides, per MyBatis statement, whether it is routed as a read.
 */
package com.baomidou.mybatisplus.extension.plugins.datasource;

import org.apache.ibatis.mapping.MappedStatement;

/**
 * Tells whether a statement only reads.
 */
public interface IShardingProcessor {

    boolean isRead(MappedStatement ms);

}
