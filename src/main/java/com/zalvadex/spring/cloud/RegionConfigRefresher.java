/*
 * Pushes changed environment properties into a RegionClientFactory at runtime, and loads only when
 * a RegionClientFactoryBean bean exists. Spring calls the two setters first, then
 * afterPropertiesSet resolves the factory bean once and caches its factory. Each later
 * EnvironmentChangeEvent reads the current value of every changed key and passes the key and value
 * to refreshEnv.
 */
package com.zalvadex.spring.cloud;

import com.zalvadex.common.adapter.logging.LoggerAdapter;
import com.zalvadex.common.adapter.logging.LoggerAdapterFactory;
import com.zalvadex.http.client.core.RegionClientFactory;
import com.zalvadex.spring.RegionClientFactoryBean;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.cloud.context.environment.EnvironmentChangeEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@ConditionalOnBean(RegionClientFactoryBean.class)
@Configuration
public class RegionConfigRefresher implements InitializingBean, EnvironmentAware, ApplicationContextAware, ApplicationListener<EnvironmentChangeEvent> {
    private final static LoggerAdapter loggerAdapter = LoggerAdapterFactory.getLogger(RegionConfigRefresher.class);
    /**
     * If this property is set, its value names the factory bean to use.
     */
    private final String FACTORY_BEAN_NAME = "region.client.cloud.reference.name";

    private Environment environment;
    private ApplicationContext context;
    private RegionClientFactoryBean regionClientFactoryBean;
    private RegionClientFactory factory;

    @Override
    public void onApplicationEvent(EnvironmentChangeEvent event) {
        // Resolves the factory here if initialization has not done so, so that refreshEnv is never
        // called on null.
        if(factory == null){
            afterPropertiesSet();
        }
        for(String changeKey: event.getKeys()){
            // The value is null when the key was removed, and it is passed on as null.
            String value = environment.getProperty(changeKey);
            loggerAdapter.info("The change key is [" + changeKey + "] and change value is [" + value +"]");
            factory.refreshEnv(changeKey,value);
        }
    }

    @Override
    public void afterPropertiesSet(){
        // The guard keeps the lookup to a single run, whether startup or the first event calls
        // this.
        if(factory == null){
            // An optional property names the factory bean; otherwise it is looked up by type
            String value = environment.getProperty(FACTORY_BEAN_NAME);
            // A lookup by type throws if there is no such bean or more than one.
            regionClientFactoryBean = value == null? context.getBean(RegionClientFactoryBean.class):context.getBean(value,RegionClientFactoryBean.class);
            factory = regionClientFactoryBean.getFactory();
        }
        loggerAdapter.info("Initializing RegionConfigRefresher bean. factory bean is "+ factory);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
