/*
 * Starts the sharding and MyBatis auto-configurations against in-memory H2 databases. It checks
 * that a mapper's insert lands in the primary group while its select is served by another group,
 * and that a key listed twice in one group stops startup.
 */
package com.baomidou.mybatisplus.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.extension.plugins.datasource.IShardingStrategy;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

class ShardingAutoConfigurationTest {

    interface NameMapper {
        @Insert("insert into t (name) values (#{name})")
        void insert(String name);

        @Select("select name from t")
        List<String> names();
    }

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
        .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class,
            ShardingAutoConfiguration.class, MybatisAutoConfiguration.class))
        .withBean(IShardingStrategy.class, () -> keys -> keys.get(keys.size() - 1))
        .withBean(SqlSessionFactoryBeanCustomizer.class, () -> factoryBean -> {
            // A fresh Configuration holding the mapper is set on the factory bean so the annotated
            // statements are registered.
            Configuration configuration = new Configuration();
            configuration.addMapper(NameMapper.class);
            factoryBean.setConfiguration(configuration);
        })
        .withPropertyValues("mybatis-plus.sharding.primary=master").withPropertyValues(source("master[0]", "m1"));

    private static String[] source(String entry, String key) {
        String prefix = "mybatis-plus.sharding.datasource." + entry;
        return new String[] {prefix + ".key=" + key, prefix + ".url=" + url(key)};
    }

    private static String url(String name) {
        // DB_CLOSE_DELAY=-1 keeps each named in-memory database alive between connections, and
        // INIT creates table t on every connect, so data seeded before the context starts, or
        // checked after it closes, is still there.
        return "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;INIT=create table if not exists t (name varchar)";
    }

    @Test
    void writesGoToPrimaryAndReadsToAnotherGroup() {
        // Only s2 gets a row, so the single name the select returns shows which database served
        // it.
        new JdbcTemplate(new DriverManagerDataSource(url("s2"))).update("insert into t (name) values (?)", "s2");
        runner.withPropertyValues(source("slave[0]", "s1")).withPropertyValues(source("slave[1]", "s2")).run(context -> {
            try (SqlSession session = context.getBean(SqlSessionFactory.class).openSession()) {
                NameMapper mapper = session.getMapper(NameMapper.class);
                mapper.insert("m1");
                assertThat(mapper.names()).containsExactly("s2");
            }
            // m1 holds only the row inserted through the mapper, proving the write went to the
            // primary group.
            assertThat(new JdbcTemplate(new DriverManagerDataSource(url("m1")))
                .queryForList("select name from t", String.class)).containsExactly("m1");
        });
    }

    @Test
    void keyGivenTwiceStopsStartup() {
        // master[1] repeats key m1 from master[0], so both entries map to master.m1.
        runner.withPropertyValues(source("master[1]", "m1")).run(context -> assertThat(context).getFailure()
            .rootCause().hasMessage("Duplicate datasource key: master.m1"));
    }

}
