/*
 * Registers the GUI diagnostics components with the injection framework. bind adds a watcher,
 * dashboard actions and a flight recorder probe to their extension points, some only when a
 * setting enables them. load then fetches two services so they are created at startup rather than
 * on first use.
 */
package com.ur.polyscope.system.diagnostics.impl.bindings;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.system.diagnostics.Watcher;
import com.ur.polyscope.system.diagnostics.impl.ApplicationDiagnosticsThread;
import com.ur.polyscope.system.diagnostics.impl.EventDispatchThreadHangMonitor;
import com.ur.polyscope.system.diagnostics.impl.Settings;
import com.ur.polyscope.system.diagnostics.impl.UIBlockedWatcher;
import com.ur.polyscope.system.diagnostics.impl.flightrecorder.GuiDiagnosticsProbe;
import com.ur.polyscope.system.diagnostics.impl.profile.HeapUsageWatcher;
import com.ur.polyscope.system.diagnostics.impl.profile.LockUIThreadAction;
import com.ur.polyscope.system.diagnostics.impl.profile.ProfileDashBoardAction;

import java.awt.Toolkit;

public class DiagnosticsBinder implements ServicesBinder {

	@Override
	public void bind(Binder binder) {
		binder.bindToExtensionPoint(Watcher.class, UIBlockedWatcher.class);
		binder.bindToExtensionPoint(DashBoardAction.class, ProfileDashBoardAction.class);
		if (Settings.enableLockableUI()) {
			binder.bindToExtensionPoint(DashBoardAction.class, LockUIThreadAction.class);
		}
		// Unlike the other steps, this does not go through the binder: the monitor is pushed
		// straight onto the AWT system event queue, so it takes effect as soon as bind runs.
		if (Settings.getUIResponsivenessMonitorEnabled()) {
			//add the EventQueue hang monitor
			Toolkit.getDefaultToolkit().getSystemEventQueue().push(new EventDispatchThreadHangMonitor());
		}
		binder.bindToExtensionPoint(FlightRecorderProbe.class, GuiDiagnosticsProbe.class);
	}

	@Override
	public void load(Builder builder) {
		builder.get(ApplicationDiagnosticsThread.class); // instantiate eagerly
		// Creating HeapUsageWatcher is what starts its heap check timer, because its constructor
		// calls start.
		builder.get(HeapUsageWatcher.class);
	}
}
