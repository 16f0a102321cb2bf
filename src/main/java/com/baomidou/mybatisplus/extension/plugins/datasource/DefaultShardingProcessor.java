/*
 * Treats only SELECT statements as reads, so inserts, updates, deletes and every other command
 * type are routed as writes.
 */
package com.baomidou.mybatisplus.extension.plugins.datasource;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;

/**
 * Takes SELECT statements as reads.
 */
public class DefaultShardingProcessor implements IShardingProcessor {

    @Override
    public boolean isRead(MappedStatement ms) {
        return ms.getSqlCommandType() == SqlCommandType.SELECT;
    }

}
