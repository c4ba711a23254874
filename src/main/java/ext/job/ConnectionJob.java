/*
 * Sends one small query each to the SQL database, Redis and MongoDB every 30 seconds; all results
 * are thrown away.
 */
package ext.job;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

//保持数据连接的任务，每隔30秒访问一次数据
@Component
public class ConnectionJob {
    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private RedisTemplate<String, String> redisCode;
    
    @Autowired
    private MongoTemplate mongoTemplate;

    @Async
    @Scheduled(fixedDelay = 30 * 1000)
    public void connection() {
        // LIMIT 1 keeps the read to at most one row, and execute discards it.
        jdbc.execute("SELECT * FROM tb_leave LIMIT 1");
        // A missing key just returns null, which is ignored.
        redisCode.opsForValue().get("go");
        Query query = new Query();
        // An empty Query matches any document, so this is a minimal read of the collection.
        mongoTemplate.exists(query, "ImGroupInfo");
    }
}
