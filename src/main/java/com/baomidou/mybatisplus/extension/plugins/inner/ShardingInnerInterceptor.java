/*
 * Wraps MyBatis Executor update calls and four-argument query calls. Before each call proceeds, it
 * stores in ShardingKey whether the statement is a read, so any connection fetched during the call
 * is routed to a read or write data source.
 */
package com.baomidou.mybatisplus.extension.plugins.inner;

import com.baomidou.mybatisplus.extension.plugins.datasource.IShardingProcessor;
import com.baomidou.mybatisplus.extension.plugins.datasource.ShardingKey;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * Marks each statement as a read or a write while it runs.
 */
@Intercepts({
    @Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class}),
    @Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class})
})
public class ShardingInnerInterceptor implements InnerInterceptor {

    private final IShardingProcessor shardingProcessor;

    public ShardingInnerInterceptor(IShardingProcessor shardingProcessor) {
        this.shardingProcessor = shardingProcessor;
    }

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // The MappedStatement is argument 0 in both intercepted signatures.
        ShardingKey.setRead(shardingProcessor.isRead((MappedStatement) invocation.getArgs()[0]));
        try {
            return invocation.proceed();
        } finally {
            // Resetting in finally, even when the call throws, makes later work on this thread
            // default to the write group.
            ShardingKey.setRead(false);
        }
    }

}
