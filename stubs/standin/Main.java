// Stand-in host (not served by any registry): the start command, a dedicated-server-style console over the stand-in.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads the mod, makes the world in the folder given (default "world"), joins one player with the
 * local client, ticks 20 times a second and runs each line typed on standard input as a server
 * console command (op level 4). "stop" or the end of input stops the server.
 */
public class Main {
    private static final String END = "\u0000end";

    public static void main(String[] args) throws Exception {
        Host host = Host.start(Path.of(args.length > 0 ? args[0] : "world"));
        String name = args.length > 1 ? args[1] : "Player";
        host.join(name);
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (java.io.IOException ignored) {
                // the console is gone: stop as at its end
            }
            lines.add(END);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        System.out.println("Ready: mod loaded, " + name + " joined. Type a command (stop to quit).");
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                line = line.strip();
                if (line.startsWith("/")) line = line.substring(1);
                if (line.equals("stop") || line.equals(END)) {
                    host.stop();
                    System.out.println("Stopped.");
                    return;
                }
                if (!line.isEmpty()) host.command(line);
            }
            host.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }
}
