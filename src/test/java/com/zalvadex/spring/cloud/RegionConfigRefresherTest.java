/*
 * Starts minimal non-web Spring Boot contexts with a chosen number of RegionClientFactoryBean
 * singletons. It then pushes property changes through EnvironmentChangeEvent and checks the
 * factory contents through its toString. The tests cover changed and removed keys, choosing one
 * bean by name when several exist, and the absence of a RegionConfigRefresher when no factory bean
 * is registered.
 */
package com.zalvadex.spring.cloud;

import static org.junit.jupiter.api.Assertions.*;

import com.zalvadex.spring.RegionClientFactoryBean;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.context.environment.EnvironmentChangeEvent;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MapPropertySource;

class RegionConfigRefresherTest {
    @EnableAutoConfiguration
    static class App {
    }

    /**
     * An initializer registers the beans as singletons before refresh, named bean1 through beanN;
     * zero registers none.
     */
    private ConfigurableApplicationContext start(int beans, String... args) {
        return new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE).initializers(c -> {
            for (int i = 1; i <= beans; i++) {
                c.getBeanFactory().registerSingleton("bean" + i, new RegionClientFactoryBean());
            }
        }).run(args);
    }

    private void change(ConfigurableApplicationContext context, Map<String, Object> values, String... keys) {
        // Reusing the name "change" replaces the earlier source, so keys absent from a later map
        // vanish from the environment.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("change", values));
        context.publishEvent(new EnvironmentChangeEvent(context, Set.of(keys)));
    }

    private String factory(ConfigurableApplicationContext context, String bean) {
        return context.getBean(bean, RegionClientFactoryBean.class).getFactory().toString();
    }

    @Test
    void refreshPassesChangedAndRemovedKeys() {
        try (ConfigurableApplicationContext context = start(1)) {
            change(context, Map.of("a", "1", "b", "2"), "a", "b");
            assertTrue(factory(context, "bean1").contains("a=1") && factory(context, "bean1").contains("b=2"));
            // Only b is reported as changed, and it now resolves to nothing, so it is expected to
            // be dropped from the factory.
            change(context, Map.of("a", "1"), "b");
            assertTrue(factory(context, "bean1").contains("a=1") && !factory(context, "bean1").contains("b="));
        }
    }

    @Test
    void lookupByNameAmongSeveral() {
        try (ConfigurableApplicationContext context = start(2, "--region.client.cloud.reference.name=bean2")) {
            change(context, Map.of("a", "1"), "a");
            assertTrue(factory(context, "bean2").contains("a=1") && !factory(context, "bean1").contains("a="));
        }
        // Without the name property, two candidate beans make startup fail with
        // NoUniqueBeanDefinitionException as the cause.
        Exception e = assertThrows(Exception.class, () -> start(2));
        assertInstanceOf(NoUniqueBeanDefinitionException.class, e.getCause());
    }

    @Test
    void noFactoryBeanNoRefresher() {
        try (ConfigurableApplicationContext context = start(0)) {
            assertTrue(context.getBeansOfType(RegionConfigRefresher.class).isEmpty());
        }
    }
}
