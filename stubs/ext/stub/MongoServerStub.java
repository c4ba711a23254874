package ext.stub;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import com.mongodb.MongoClientSettings;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.mongo.MongoClientSettingsBuilderCustomizer;
import org.springframework.stereotype.Component;

/**
 * Stand-in for MongoDB, which cannot be had here: an in-memory mongo-java-server on the host and
 * port of the settings, so that the program's own MongoTemplate talks to it over the wire. It is a
 * client settings customizer only so that Boot builds the MongoClient after the server is up.
 */
@Component
public class MongoServerStub implements MongoClientSettingsBuilderCustomizer {

    /**
     * Data lives only in memory and is lost on stop, unlike MongoDB.
     */
    private final MongoServer server = new MongoServer(new MemoryBackend());

    @Value("${spring.data.mongodb.host}")
    private String host;

    @Value("${spring.data.mongodb.port}")
    private int port;

    @PostConstruct
    public void start() {
        server.bind(host, port);
    }

    @Override
    public void customize(MongoClientSettings.Builder builder) {
    }

    @PreDestroy
    public void stop() {
        server.shutdownNow();
    }
}
