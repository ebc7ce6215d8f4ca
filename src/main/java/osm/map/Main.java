/*
 * Starts a Spark web server that serves static files and a JSON snapshot of a graph of OSM
 * servers, WPT servers, locations and testers. A Quartz job rebuilds that snapshot from the server
 * URLs listed in a file, once at start and then every ten minutes. Each rebuild is swapped into a
 * shared AtomicReference that the request handler reads. Until the first rebuild finishes,
 * requests get an empty GraphState.
 */
package osm.map;

import calbezo.Try;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import osm.map.dto.GraphState;
import osm.map.rest.JsonTransformer;
import osm.map.services.GraphStateGenerator;

import spark.Request;
import spark.Response;
import spark.Service;
import spark.Spark;

public class Main {

    private static final String FILE_PORT = "port.txt";
    private static final String FILE_OSM_SERVERS = "osm-servers.txt";

    private static final JsonTransformer transformer = new JsonTransformer();
    private static final GraphStateGenerator graphStateGen = new GraphStateGenerator();
    /**
     * Shared between Spark's request threads and the Quartz worker thread. Whole snapshots are
     * replaced with set, so a reader gets either the old or the new state and never a half-built
     * one.
     */
    private static final AtomicReference<GraphState> base = new AtomicReference<>(new GraphState());

    public static void main(final String[] args) throws SchedulerException {
        // The port comes from the first line of port.txt. An absent file, an empty file
        // (findFirst().get() throws) or a non-number (parseInt throws) sends the chain to Spark's
        // default port, and a failure there too becomes an AssertionError.
        Try.with(() -> Files.lines(Paths.get(FILE_PORT)),
                (Stream<String> lines) -> Integer.parseInt(lines.findFirst().get()))
            .consume((port) -> Spark.port(port))
            .recoverTry(() -> Spark.port(Service.SPARK_DEFAULT_PORT))
            .translate((exc) -> new AssertionError("specified (content " + FILE_PORT + ") or default (" + Service.SPARK_DEFAULT_PORT + ") port not usable", exc));

        Spark.staticFileLocation("/public");
        // Spark needs the port set before any route is mapped, so this must stay after the port
        // step. The handler returns the current snapshot and the transformer renders it.
        Spark.get("/api/data", "application/json", Main::data, transformer);

        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        scheduler.start();

        Trigger trigger = TriggerBuilder.newTrigger()
                .startNow()
                .withIdentity("every10min")
                .withSchedule(SimpleScheduleBuilder.repeatMinutelyForever(10))
                .build();

        scheduler.scheduleJob(JobBuilder.newJob(GraphUpdatingJob.class).build(), trigger);
    }

    public static GraphState data(final Request request, final Response response) {
        return base.get();
    }

    /**
     * Lines starting with '#' are dropped, but blank lines are kept and passed on as URLs. On any
     * failure the stack trace is printed and an empty GraphState is returned, so that job run
     * replaces the served data with an empty graph rather than keeping the old one.
     */
    private static GraphState reloadGraphState() {
        return Try.with(() -> Files.lines(Paths.get(FILE_OSM_SERVERS)),
                        (Stream<String> lines) -> lines.filter((l) -> !l.startsWith("#")).collect(Collectors.toList()))
                .map((lines) -> graphStateGen.generateBase(lines))
                .peekFailure((exc) -> exc.printStackTrace())
                .orElse(new GraphState());
    }

    /**
     * Quartz creates a new instance by reflection for each run, so this class must stay public and
     * static and keep a no-argument constructor.
     */
    public static class GraphUpdatingJob implements Job {
        @Override
        public void execute(final JobExecutionContext context) throws JobExecutionException {
            base.set(reloadGraphState());
        }
    }

}
