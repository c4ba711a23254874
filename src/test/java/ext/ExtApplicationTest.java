/*
 * Integration tests that boot the whole context with MockMvc and send requests through the token
 * and rate limit interceptors into LoginTestController. Before each test, rows with fixed ids and
 * two Redis login tokens are written. Other tests check that ConnectionJob is scheduled and runs,
 * and that FileDram reports audio length and converts uploads. They also check that it swaps
 * inline base64 images in HTML for fetchable URLs.
 */
package ext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.google.common.util.concurrent.RateLimiter;

import jodd.jerry.Jerry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

import ext.core.config.RateLimitAop;
import ext.dram.FileDram;
import ext.job.ConnectionJob;

@SpringBootTest
@AutoConfigureMockMvc
class ExtApplicationTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private StringRedisTemplate redis;

    @Autowired
    private ScheduledTaskHolder scheduledTasks;

    @Autowired
    private ConnectionJob connectionJob;

    @Autowired
    private RateLimitAop rateLimitAop;

    @Autowired
    private FileDram fileDram;

    // user 9001 is a parent and a worker, user 9009 neither
    @BeforeEach
    void logIn() {
        // REPLACE INTO overwrites a row with the same key, so running this before every test never
        // hits duplicate keys.
        jdbc.update("REPLACE INTO tb_parent (id, user_id) VALUES (?, ?)", 9101, 9001);
        jdbc.update("REPLACE INTO tb_worker (id, user_id) VALUES (?, ?)", 9201, 9001);
        jdbc.update("REPLACE INTO tb_school (id) VALUES (?)", 9301);
        // The values are the user ids the interceptor reads from login:token:<token>; user 9009
        // has a token but no role rows.
        redis.opsForValue().set("login:token:test-9001", "9001");
        redis.opsForValue().set("login:token:test-9009", "9009");
    }

    /**
     * Returns the body whatever the status, so refusals are compared by their JSON text.
     */
    private String getAs(String token, String path) throws Exception {
        return mvc.perform(get(path).header("token", token)).andReturn().getResponse().getContentAsString();
    }

    @Test
    void connectionJobIsScheduledAndReachesEachStore() {
        // The cast assumes every scheduled task wraps a method, or it throws ClassCastException.
        // Then connection runs on the unproxied target, bypassing proxy advice, and the test fails
        // only if it throws.
        assertTrue(scheduledTasks.getScheduledTasks().stream()
                .map(task -> (ScheduledMethodRunnable) task.getTask().getRunnable())
                .anyMatch(runnable -> runnable.getMethod().getName().equals("connection")));
        ((ConnectionJob) AopTestUtils.getTargetObject(connectionJob)).connection();
    }

    @Test
    void requestWithoutKnownTokenIsRefused() throws Exception {
        // The same body comes back when there is no token header, where Redis is never consulted,
        // and when the token has no stored session.
        String refused = "{\"code\":401,\"msg\":\"请先登录\"}";
        mvc.perform(get("/api/user")).andExpect(content().string(refused));
        assertEquals(refused, getAs("unknown", "/api/user"));
    }

    @Test
    void loggedInUserIsResolved() throws Exception {
        assertEquals("{\"userId\":9001}", getAs("test-9001", "/api/user"));
    }

    @Test
    void parentAndWorkerAreResolvedOrRefused() throws Exception {
        // User 9001 resolves to seeded parent 9101 and worker 9201, while user 9009 gets code 402
        // with a role message for each.
        assertEquals("{\"id\":9101}", getAs("test-9001", "/api/parent"));
        assertEquals("{\"code\":402,\"msg\":\"登陆用户不是家长角色\"}", getAs("test-9009", "/api/parent"));
        assertEquals("{\"id\":9201}", getAs("test-9001", "/api/worker"));
        assertEquals("{\"code\":402,\"msg\":\"登陆类型不是职工\"}", getAs("test-9009", "/api/worker"));
    }

    @Test
    void schoolComesFromTheSchoolIdHeader() throws Exception {
        // Header 9301 matches the seeded school row; without the header no school is set and the
        // expected body is empty.
        mvc.perform(get("/api/school").header("token", "test-9001").header("schoolId", "9301"))
                .andExpect(content().string("{\"id\":9301}"));
        assertEquals("", getAs("test-9001", "/api/school"));
    }

    @Test
    void burstOverTheLimitGets429() throws Exception {
        // Swaps in a limiter allowing one permit per second. Guava grants the first permit at
        // once, so the first call passes and the immediate second gets 429. The configured limiter
        // is restored in finally even if an assertion fails.
        Object limiter = ReflectionTestUtils.getField(rateLimitAop, "rateLimiter");
        ReflectionTestUtils.setField(rateLimitAop, "rateLimiter", RateLimiter.create(1));
        try {
            assertEquals("{\"userId\":9001}", getAs("test-9001", "/api/user"));
            assertEquals("{\"code\":429,\"msg\":\"请求过于频繁\"}", getAs("test-9001", "/api/user"));
        } finally {
            ReflectionTestUtils.setField(rateLimitAop, "rateLimiter", limiter);
        }
    }

    @Test
    void musicTimeIsMinutesAndPaddedSeconds(@TempDir File dir) throws Exception {
        File wav = new File(dir, "silence.wav");
        // At 8000 Hz, 8-bit mono, each byte is one frame, so 125 * 8000 bytes last 125 seconds, 2
        // minutes 5 seconds, shown as 2:05 with padded seconds.
        byte[] silence = new byte[125 * 8000];
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, silence.length), AudioFileFormat.Type.WAVE, wav);
        assertEquals("2:05", fileDram.getMusicTime(wav));

        File noAudio = new File(dir, "no.wav");
        // A text file is not readable audio, and getMusicTime is expected to return null rather
        // than throw.
        Files.writeString(noAudio.toPath(), "no audio");
        assertNull(fileDram.getMusicTime(noAudio));
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    void converFileWritesTheUploadUnderTheTempDirectory() throws Exception {
        byte[] bytes = "not an image".getBytes();
        // A non-image upload lands directly in java.io.tmpdir with its bytes and extension kept; a
        // name without a dot yields a file name without one.
        File mp3 = fileDram.converFile(new MockMultipartFile("file", "a.mp3", null, bytes));
        assertEquals(new File(System.getProperty("java.io.tmpdir")), mp3.getParentFile());
        assertTrue(mp3.getName().endsWith(".mp3"));
        assertArrayEquals(bytes, Files.readAllBytes(mp3.toPath()));
        assertFalse(fileDram.converFile(new MockMultipartFile("file", "noext", null, bytes)).getName().contains("."));

        // a noisy JPEG at ImageIO's default quality shrinks when recompressed at 0.4
        BufferedImage noise = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The fixed seed makes the noise, and so the size comparison, identical on every run;
        // TYPE_INT_RGB ignores the top byte of each random int.
        noise.setRGB(0, 0, 64, 64, new Random(1).ints(64 * 64).toArray(), 0, 64);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(noise, "jpg", jpg);
        File image = fileDram.converFile(new MockMultipartFile("file", "b.jpg", null, jpg.toByteArray()));
        // The recompressed file must still decode as an image and be smaller than the uploaded
        // JPEG.
        assertNotNull(ImageIO.read(image));
        assertTrue(image.length() < jpg.size());

        assertThrows(IOException.class, () -> fileDram.converFile(new MockMultipartFile("file", "c./x", null, bytes)));
    }

    @Test
    void inlineImageIsUploadedAndOtherImagesStay() throws Exception {
        String html = fileDram.filterImgBase64ToUrlByHtml("<p><img src=\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png()) + "\"><img src=\"http://example.com/a.png\"></p>");
        Jerry images = Jerry.jerry(html).$("img");
        // The replaced src must be a URL under /startlight/base64Convert/ with a hex-and-dash name
        // ending .png, and fetching it must give a decodable image; the external image keeps its
        // src.
        URL url = new URL(images.first().attr("src"));
        assertTrue(url.getPath().matches("/startlight/base64Convert/[-0-9a-f]+\\.png"));
        assertNotNull(ImageIO.read(url));
        assertEquals("http://example.com/a.png", images.last().attr("src"));
    }
}
