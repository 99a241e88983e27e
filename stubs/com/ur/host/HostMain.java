package com.ur.host;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.ur.dashboardserver.DashBoardAction;
import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.polyscope.system.diagnostics.impl.bindings.DiagnosticsBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

/**
 * Example host, a stand-in for the host application: loads the diagnostics module as the host's
 * injection framework does, then plays its dashboard server and flight recorder from standard input.
 */
public class HostMain {

    public static void main(String[] args) throws IOException {
        DiagnosticsBinder module = new DiagnosticsBinder();
        Injector injector = Guice.createInjector(binder -> module.bind(new Binder(binder)));
        module.load(new Builder(injector));
        Set<DashBoardAction> actions = injector.getInstance(Key.get(new TypeLiteral<Set<DashBoardAction>>() { }));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+", 2);
            String argument = words.length > 1 ? words[1] : "";
            if (words[0].equals("report")) {
                report(injector.getInstance(Key.get(new TypeLiteral<Set<FlightRecorderProbe>>() { })));
            } else {
                System.out.println(actions.stream().filter(action -> action.getCommand().equals(words[0]))
                        .findFirst().map(action -> action.execute(argument)).orElse("Unknown command: " + words[0]));
            }
        }
        // the heap watcher's timer thread is not a daemon
        System.exit(0);
    }

    private static void report(Set<FlightRecorderProbe> probes) throws IOException {
        Path folder = Files.createTempDirectory("flight-recorder");
        try (PrintStream text = new PrintStream(folder.resolve("report.txt").toFile())) {
            for (FlightRecorderProbe probe : probes) {
                if (probe.getApplicableReportTypes().contains(FlightRecorderTriggerType.USER_REQUEST)) {
                    text.println(probe.getName());
                    probe.write(text);
                    for (FlightRecorderAttachment attachment : probe.getFileAttachments()) {
                        Path copy = folder.resolve(attachment.getFolder()).resolve(attachment.getFile().getName());
                        Files.createDirectories(copy.getParent());
                        Files.copy(attachment.getFile().toPath(), copy);
                        System.out.println("Copied " + copy);
                    }
                }
            }
        }
        System.out.println("Report written to " + folder);
    }
}
