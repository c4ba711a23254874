/*
 * Boot entry point that scans both the ext and sl packages and turns on async execution and
 * scheduling for the beans that use them.
 */
package ext;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableAsync
@EnableScheduling
@SpringBootApplication(scanBasePackages = {"ext", "sl"})
public class ExtApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExtApplication.class, args);
    }
}
