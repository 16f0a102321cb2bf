package com.baomidou.mybatisplus.extension.plugins.inner;

import org.apache.ibatis.plugin.Interceptor;

/**
 * An executor plugin that the SqlSessionFactory installs.
 */
public interface InnerInterceptor extends Interceptor {
}
