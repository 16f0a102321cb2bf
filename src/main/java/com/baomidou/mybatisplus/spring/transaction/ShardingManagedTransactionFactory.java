/*
 * Creates MyBatis transactions that wrap two Spring-managed transactions over the same data source
 * and choose between them by the thread's read flag. Reads and writes in one session therefore
 * each keep their own connection.
 */
package com.baomidou.mybatisplus.spring.transaction;

import com.baomidou.mybatisplus.extension.plugins.datasource.ShardingKey;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.session.TransactionIsolationLevel;
import org.apache.ibatis.transaction.Transaction;
import org.mybatis.spring.transaction.SpringManagedTransaction;
import org.mybatis.spring.transaction.SpringManagedTransactionFactory;

/**
 * Gives each session one connection for writes and one for reads.
 */
public class ShardingManagedTransactionFactory extends SpringManagedTransactionFactory {

    @Override
    public Transaction newTransaction(DataSource dataSource, TransactionIsolationLevel level, boolean autoCommit) {
        SpringManagedTransaction read = new SpringManagedTransaction(dataSource);
        return new SpringManagedTransaction(dataSource) {

            @Override
            public Connection getConnection() throws SQLException {
                // Each inner transaction opens its connection on first use while the flag is set,
                // so routing picks the read or write target then, and later calls reuse that
                // connection.
                return ShardingKey.isRead() ? read.getConnection() : super.getConnection();
            }

            @Override
            public void close() throws SQLException {
                // The read transaction is closed here too, because the outer close only releases
                // its own connection.
                read.close();
                super.close();
            }
        };
    }

}
