package tns.v38;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * An IDU program started as the README starts it, with front-panel keys
 * written to its stdin and its screens read from its stdout.
 */
class IduProcess implements AutoCloseable
{
    private final Process process;
    private final StringBuffer out = new StringBuffer();
    private int mark;

    /** A UDP port that is free now, for the bus of a test's IDUs. */
    static int freePort() throws Exception
    {
        try (DatagramSocket s = new DatagramSocket(0))
        {
            return s.getLocalPort();
        }
    }

    /** A settings file: the shipped one with the given "key=value" lines after it. */
    static String settings(String... lines) throws Exception
    {
        Path f = Files.createTempFile("idu", ".properties");
        Files.write(f, Files.readAllLines(Paths.get("src/main/resources/idu.properties")));
        Files.write(f, List.of(lines), StandardOpenOption.APPEND);
        f.toFile().deleteOnExit();
        return f.toString();
    }

    /** Starts an IDU at 127.0.0.1; env holds NAME=VALUE pairs. */
    static IduProcess start(int port, String[] env, String... args) throws Exception
    {
        return start("127.0.0.1", port, env, args);
    }

    static IduProcess start(String address, int port, String[] env, String... args) throws Exception
    {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Dmaco.address=" + address, "-Dmaco.port=" + port, "-cp", "target/classes", "tns.v38.Idu"));
        cmd.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD);
        for (String e : env)
        {
            pb.environment().put(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
        }
        IduProcess idu = new IduProcess(pb.start());
        idu.await("odu: modem tx power set");
        idu.mark = 0;
        return idu;
    }

    private IduProcess(Process p)
    {
        process = p;
        Thread reader = new Thread(() -> {
            try (Reader r = new InputStreamReader(p.getInputStream()))
            {
                // a screen is printed in one write, and read and kept whole
                char[] b = new char[65536];
                int n;
                while ((n = r.read(b)) >= 0)
                {
                    out.append(b, 0, n);
                }
            }
            catch (Exception e)
            {
                // the process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Types the keys, one line each. */
    IduProcess keys(String... lines) throws Exception
    {
        OutputStream in = process.getOutputStream();
        for (String l : lines)
        {
            in.write((l + "\n").getBytes());
        }
        in.flush();
        return this;
    }

    /**
     * Waits for the text in what was printed since the last text found (or
     * since the start); returns that output.
     */
    String await(String text) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end)
        {
            int at = out.indexOf(text, mark);
            if (at >= 0)
            {
                String seen = out.substring(mark, at + text.length());
                mark = at + text.length();
                return seen;
            }
            Thread.sleep(50);
        }
        fail("no \"" + text + "\" in:\n" + out.substring(mark));
        return null;
    }

    /**
     * Waits for a drawing of the screen titled so that holds all the lines
     * given, and returns its numbered lines.
     */
    String screen(String title, String... lines) throws Exception
    {
        String head = "=== " + title + " ===\n";
        String last = "";
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end)
        {
            for (int at = out.indexOf(head, mark); at >= 0; at = out.indexOf(head, at + 1))
            {
                StringBuilder block = new StringBuilder();
                for (String l : out.substring(at + head.length()).split("\n", -1))
                {
                    if (!l.matches("[ \\d]\\d .*"))
                    {
                        break;
                    }
                    block.append(l).append('\n');
                }
                last = block.toString();
                boolean all = true;
                for (String l : lines)
                {
                    all &= last.contains(l);
                }
                if (all)
                {
                    mark = at + head.length();
                    return last;
                }
            }
            Thread.sleep(50);
        }
        fail("no " + head + String.join("\n", lines) + "\nlast drawn:\n" + last);
        return null;
    }

    /** What was printed since the last text found, after waiting ms. */
    String after(long ms) throws Exception
    {
        Thread.sleep(ms);
        String seen = out.substring(mark);
        mark = out.length();
        return seen;
    }

    boolean exited(int seconds) throws Exception
    {
        return process.waitFor(seconds, TimeUnit.SECONDS);
    }

    public void close()
    {
        process.destroyForcibly();
    }
}
