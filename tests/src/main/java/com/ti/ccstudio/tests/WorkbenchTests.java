/*
 * Drives the Pin Connect and Port Connect views from earlyStartup, which runs off the UI thread.
 * Every widget access therefore goes through ui, a syncExec that hands back the result or rethrows
 * the exception. Every expectation about what a view shows is polled with waitUntil. The tests
 * share one launch configuration, the latest launch and the target's live state, and each builds
 * on what the earlier ones left: the session that pinsAreListed starts, and the pins and ports
 * connected or disconnected since. Calls that open a modal dialog are queued with asyncExec, so
 * this thread stays free to find that dialog and close it.
 */
package com.ti.ccstudio.tests;

import com.ti.ccstudio.common.core.IPinPortCommonConstants;
import com.ti.ccstudio.common.ui.OpenPinConnectViewHandler;
import com.ti.ccstudio.common.ui.OpenPortConnectViewHandler;
import com.ti.ccstudio.common.ui.internal.AbstractPinPortView;
import com.ti.ccstudio.common.util.PinPortUtil;
import com.ti.ccstudio.pinconnect.actions.ConnectDisconnectAction;
import com.ti.ccstudio.pinconnect.core.PinConnection;
import com.ti.ccstudio.pinconnect.ui.PinConnectMessages;
import com.ti.ccstudio.portconnect.actions.PortConnectDisconnectAction;
import com.ti.ccstudio.portconnect.core.IPortConstants;
import com.ti.ccstudio.portconnect.core.PortConnection;
import com.ti.ccstudio.portconnect.ui.PortConnectMessages;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IExpressionEvaluator;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.help.HelpSystem;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * The tests that need the workbench. When the system property pinport.tests is set, they run at
 * start-up, in order, against the simulated target of the stubs bundle, print "N passed, N failed"
 * and close the workbench. Each drives the UI through the display and waits for what it shows.
 */
public class WorkbenchTests implements IStartup {

	/**
	 * This is taken at construction, so every later ui call can reach the workbench's display from
	 * the test thread.
	 */
	private final Display fDisplay = PlatformUI.getWorkbench().getDisplay();

	/**
	 * Holds the target description and the data files. It is reused from run to run.
	 */
	private final File fDir = new File(System.getProperty("java.io.tmpdir"), "pinport-tests");

	/**
	 * Made on the first launch and reused afterwards. This way the second session belongs to the
	 * configuration in which the first one saved its connections.
	 */
	private ILaunchConfiguration fConfiguration;

	private ILaunch fLaunch;

	private int fPassed = 0;

	private int fFailed = 0;

	public void earlyStartup() {
		// Boolean.getBoolean is true only when the property's text is "true", ignoring case.
		if (!Boolean.getBoolean("pinport.tests")) {
			return;
		}
		// The order matters, since later tests expect the session, selection and connections that
		// earlier ones leave. A failure is counted, and the next test still runs.
		test("the Pin Connect view opens from its command", this::pinConnectViewOpensFromItsCommand);
		test("the Port Connect view opens from its command", this::portConnectViewOpensFromItsCommand);
		test("Help opens the Help view", this::helpOpensTheHelpView);
		test("the pins of the target are listed", this::pinsAreListed);
		test("a pin connects to a file; an engine error changes nothing", this::pinConnects);
		test("selected pins disconnect", this::pinsDisconnect);
		test("the live ports are listed, without page column for one page", this::portsAreListed);
		test("the port dialog reports each input mistake", this::portDialogReportsInputMistakes);
		test("a port connects; an engine error changes nothing", this::portConnects);
		test("selected ports disconnect", this::portsDisconnect);
		test("connections are kept across sessions", this::connectionsAreKeptAcrossSessions);
		System.out.println(fPassed + " passed, " + fFailed + " failed");
		// Queued on the UI thread, so the workbench closes only after this method returns.
		fDisplay.asyncExec(() -> PlatformUI.getWorkbench().close());
	}

	private void pinConnectViewOpensFromItsCommand() throws Exception {
		AbstractPinPortView view = open("com.ti.ccstudio.pin.port.connect.openPinConnectView", OpenPinConnectViewHandler.VIEW_ID);
		assertEquals(Arrays.asList("Pin Name", "File"), ui(() -> columns(view)));
		assertEquals(Arrays.asList("Connect", "Disconnect", "Help"), ui(() -> toolBar(view)));
	}

	private void portConnectViewOpensFromItsCommand() throws Exception {
		AbstractPinPortView view = open("com.ti.ccstudio.pin.port.connect.openPortConnectView", OpenPortConnectViewHandler.VIEW_ID);
		assertEquals(Arrays.asList("Port Address", "Length", "Page", "Type", "File"), ui(() -> columns(view)));
		assertEquals(Arrays.asList("Connect", "Disconnect", "Help"), ui(() -> toolBar(view)));
	}

	private void helpOpensTheHelpView() throws Exception {
		AbstractPinPortView view = show(OpenPinConnectViewHandler.VIEW_ID);
		ui(() -> view.getAction(IPinPortCommonConstants.HELP_ACTION).run());
		waitUntil("the Help view", () -> page().findView("org.eclipse.help.ui.HelpView") != null);
		// Only the first 26 characters of the help text are compared, which is exactly the length
		// of the expected phrase.
		assertEquals("Pin Connect feeds the pins", HelpSystem.getContext("com.ti.ccstudio.pin.port.connect.pinconnection_help")
				.getText().substring(0, 26));
	}

	private void pinsAreListed() throws Exception {
		AbstractPinPortView view = show(OpenPinConnectViewHandler.VIEW_ID);
		// No session has been launched yet, so the table is empty.
		assertEquals("[]", ui(() -> rows(view)));
		// Setting this to "never" keeps the launch from switching perspective, so the pin and port
		// views stay on the active page.
		ui(() -> DebugUITools.getPreferenceStore().setValue(IDebugUIConstants.PLUGIN_ID + ".switch_to_perspective", "never"));
		// The Debug view has to be open so that the launched target becomes the active debug
		// context, from which the views find the session's task.
		ui(() -> page().showView(IDebugUIConstants.ID_DEBUG_VIEW));
		// The description has INT0 unconnected, INT1 fed from int1.dat, one page named PROGRAM,
		// and one Read port at 0x1000 on page 0 with length 4. It also defines the symbol PORT_A =
		// 0x1000 that the dialog test evaluates.
		launch("pin INT0\npin INT1 " + file("int1.dat") + "\npage PROGRAM\nport 0x1000 0 4 1 " + file("in.dat")
				+ "\nsymbol PORT_A 0x1000\n");
		show(OpenPinConnectViewHandler.VIEW_ID);
		waitForRows(view, "[[INT0, " + PinConnectMessages.not_connected + "], [INT1, " + file("int1.dat") + "]]");
	}

	private void pinConnects() throws Exception {
		AbstractPinPortView view = show(OpenPinConnectViewHandler.VIEW_ID);
		select(view, 0);
		// With the unconnected INT0 selected, only Connect is enabled.
		assertEquals("[true, false]", ui(() -> enablement(view)));
		ConnectDisconnectAction connect = (ConnectDisconnectAction) ui(() -> view.getAction(IPinPortCommonConstants.CONNECT_ACTION));
		PinConnection int0 = ui(() -> (PinConnection) view.getTable().getItem(0).getData());
		ui(() -> connect.connect(int0, file("int0.dat"), PinPortUtil.getDspTask()));
		waitForRows(view, "[[INT0, " + file("int0.dat") + "], [INT1, " + file("int1.dat") + "]]");

		// The target can't open a file that does not exist. The success of an earlier request,
		// which came too late, is not taken for that answer.
		PinConnection int1 = ui(() -> (PinConnection) view.getTable().getItem(1).getData());
		IDspTask late = ui(() -> withLateResult());
		// This first request goes to the target and succeeds there, but its answer is held back.
		ui(() -> connect.connect(int1, file("int1.dat"), late));
		// The second request opens an error dialog, so it is queued and does not block this
		// thread.
		fDisplay.asyncExec(() -> connect.connect(int1, "/no/such.dat", late));
		assertEquals("An error occurred connecting pin 'INT1' to file '/no/such.dat'. More information about the error: "
				+ "Cannot open file '/no/such.dat'", closeMessage("Error Connecting Pin"));
		waitForRows(view, "[[INT0, " + file("int0.dat") + "], [INT1, " + file("int1.dat") + "]]");
	}

	private void pinsDisconnect() throws Exception {
		AbstractPinPortView view = show(OpenPinConnectViewHandler.VIEW_ID);
		// The late success of an earlier request is not taken for the answer to the next one.
		ConnectDisconnectAction disconnect = (ConnectDisconnectAction) ui(() -> view.getAction(IPinPortCommonConstants.DISCONNECT_ACTION));
		PinConnection int0 = ui(() -> (PinConnection) view.getTable().getItem(0).getData());
		IDspTask late = ui(() -> withLateResult());
		// The target really disconnects INT0, but the answer is held back. The repeated request
		// then meets a pin that is not connected.
		ui(() -> disconnect.disconnect(int0, late));
		fDisplay.asyncExec(() -> disconnect.disconnect(int0, late));
		assertEquals("An error occurred disconnecting pin 'INT0'. More information about the error: Pin 'INT0' is not connected",
				closeMessage("Error Disconnecting Pin"));
		// INT0 is connected again, because the held-back request did disconnect it on the target.
		ui(() -> ((ConnectDisconnectAction) view.getAction(IPinPortCommonConstants.CONNECT_ACTION)).connect(int0, file("int0.dat"),
				PinPortUtil.getDspTask()));

		select(view, 0, 1);
		// Both pins are connected, so only Disconnect is enabled.
		assertEquals("[false, true]", ui(() -> enablement(view)));
		ui(() -> view.getAction(IPinPortCommonConstants.DISCONNECT_ACTION).run());
		waitForRows(view, "[[INT0, " + PinConnectMessages.not_connected + "], [INT1, " + PinConnectMessages.not_connected + "]]");
		select(view);
		// With nothing selected, neither pin action is enabled.
		assertEquals("[false, false]", ui(() -> enablement(view)));
	}

	private void portsAreListed() throws Exception {
		AbstractPinPortView view = show(OpenPortConnectViewHandler.VIEW_ID);
		waitForRows(view, "[[0x1000, 4, 0, Read, " + file("in.dat") + "]]");
		// The target has a single page, so the page column is given zero width.
		waitUntil("the page column hidden", () -> view.getTable().getColumn(2).getWidth() == 0);
	}

	private void portDialogReportsInputMistakes() throws Exception {
		AbstractPinPortView view = show(OpenPortConnectViewHandler.VIEW_ID);
		// The action opens the modal port dialog, so it is queued.
		fDisplay.asyncExec(() -> view.getAction(IPinPortCommonConstants.CONNECT_ACTION).run());
		Shell dialog = shell(PortConnectMessages.connect_dialog_title);
		// Each entry gives the address text, the length text and the expected message. "0x10 -
		// 0x20" evaluates to -16, PORT_B is no symbol of the target, and a length of 0 gets the
		// same message as a negative one.
		String[][] mistakes = { { "", "1", PortConnectMessages.location_missing },
				{ "0x10 - 0x20", "1", PortConnectMessages.location_negative },
				{ "PORT_B", "1", PortConnectMessages.location_evaluation_error },
				{ "PORT_A + 4", "", PortConnectMessages.length_missing },
				{ "PORT_A", "four", PortConnectMessages.length_invalid },
				{ "PORT_A", "0", PortConnectMessages.length_negative } };
		for (String[] mistake : mistakes) {
			submit(dialog, mistake[0], mistake[1]);
			assertEquals(mistake[2], closeMessage(PortConnectMessages.error));
			// After each error the dialog stays open for the next attempt.
			assertEquals(false, ui(() -> dialog.isDisposed()));
		}
		ui(() -> dialog.close());
		// Closing the dialog connects nothing, so the rows are unchanged.
		waitForRows(view, "[[0x1000, 4, 0, Read, " + file("in.dat") + "]]");
	}

	private void portConnects() throws Exception {
		AbstractPinPortView view = show(OpenPortConnectViewHandler.VIEW_ID);
		PortConnectDisconnectAction connect = (PortConnectDisconnectAction) ui(() -> view.getAction(IPinPortCommonConstants.CONNECT_ACTION));
		PortConnection port = new PortConnection(0x1010, 2, 0, "PROGRAM", IPortConstants.WRITE, file("out.dat"));
		ui(() -> connect.connect(port, PinPortUtil.getDspTask()));
		// The new port shows its page name, PROGRAM. The port read from the target shows its page
		// index, 0.
		String rows = "[[0x1000, 4, 0, Read, " + file("in.dat") + "], [0x1010, 2, PROGRAM, Write, " + file("out.dat") + "]]";
		waitForRows(view, rows);

		// The address and page match the live port, so the target refuses this one even though its
		// length and type differ.
		fDisplay.asyncExec(() -> connect.connect(new PortConnection(0x1010, 2, 0, IPortConstants.READ, file("in.dat")), PinPortUtil.getDspTask()));
		assertEquals("An error occurred connecting port address '0x1010' to file '" + file("in.dat")
				+ "'. More information about the error: Port 0x1010 is already connected", closeMessage("Error Connecting Port"));
		waitForRows(view, rows);

		// The late success of an earlier request is not taken for the answer to the next one.
		IDspTask late = ui(() -> withLateResult());
		PortConnection timedOut = new PortConnection(0x1020, 2, 0, IPortConstants.WRITE, file("out.dat"));
		// The target connects 0x1020, but the answer is held back. The repeated request is then
		// told the port is already connected.
		ui(() -> connect.connect(timedOut, late));
		fDisplay.asyncExec(() -> connect.connect(timedOut, late));
		assertEquals("An error occurred connecting port address '0x1020' to file '" + file("out.dat")
				+ "'. More information about the error: Port 0x1020 is already connected", closeMessage("Error Connecting Port"));
		// The held-back request left 0x1020 connected on the target, so it is removed here to
		// bring back the two rows.
		ui(() -> ((PortConnectDisconnectAction) view.getAction(IPinPortCommonConstants.DISCONNECT_ACTION)).disconnect(timedOut,
				PinPortUtil.getDspTask()));
		waitForRows(view, rows);
	}

	private void portsDisconnect() throws Exception {
		AbstractPinPortView view = show(OpenPortConnectViewHandler.VIEW_ID);
		select(view);
		// The port Connect action needs no selection, unlike the pin one, while Disconnect needs a
		// selected row.
		assertEquals("[true, false]", ui(() -> enablement(view)));
		select(view, 0);
		assertEquals("[true, true]", ui(() -> enablement(view)));
		// This removes the port at 0x1000 and leaves the one at 0x1010.
		ui(() -> view.getAction(IPinPortCommonConstants.DISCONNECT_ACTION).run());
		waitForRows(view, "[[0x1010, 2, PROGRAM, Write, " + file("out.dat") + "]]");
	}

	private void connectionsAreKeptAcrossSessions() throws Exception {
		AbstractPinPortView pins = show(OpenPinConnectViewHandler.VIEW_ID);
		ConnectDisconnectAction connect = (ConnectDisconnectAction) ui(() -> pins.getAction(IPinPortCommonConstants.CONNECT_ACTION));
		PinConnection int1 = ui(() -> (PinConnection) pins.getTable().getItem(1).getData());
		ui(() -> connect.connect(int1, file("int1.dat"), PinPortUtil.getDspTask()));
		// Ending the session empties the views and leaves the connections saved in the launch
		// configuration.
		fLaunch.terminate();
		waitForRows(pins, "[]");
		// Only INT1 is saved, since pinsDisconnect disconnected both pins and only INT1 was
		// connected again here. The port address 4112 is 0x1010 in decimal, and TYPE=2 stands for
		// Write.
		assertEquals("[INT1@@" + file("int1.dat") + "]", String.valueOf(fConfiguration.getAttribute("pinConnections", (List<String>) null)));
		assertEquals("[PORT_ADDRESS=4112@@LENGTH=2@@PAGE_INDEX=0@@PAGE_NAME=PROGRAM@@TYPE=2@@FILE_NAME=" + file("out.dat") + "]",
				String.valueOf(fConfiguration.getAttribute("portConnections", (List<String>) null)));

		// The next session of that launch configuration, on a target with three pages, connects them
		// again. The page without a name is left out of the dialog, which connects on the page chosen.
		launch("pin INT0\npin INT1\npage PROGRAM\npage\npage DATA\n");
		// INT1 is connected again from the saved list, even though the new description gives it no
		// file.
		waitForRows(pins, "[[INT0, " + PinConnectMessages.not_connected + "], [INT1, " + file("int1.dat") + "]]");
		AbstractPinPortView ports = show(OpenPortConnectViewHandler.VIEW_ID);
		waitForRows(ports, "[[0x1010, 2, 0, Write, " + file("out.dat") + "]]");
		// The new target has three pages, so the page column gets its width back.
		waitUntil("the page column shown", () -> ports.getTable().getColumn(2).getWidth() == 150);
		fDisplay.asyncExec(() -> ports.getAction(IPinPortCommonConstants.CONNECT_ACTION).run());
		Shell dialog = shell(PortConnectMessages.connect_dialog_title);
		// Item 1 of the combo is DATA, because the page without a name is left out of the list.
		ui(() -> find(dialog, Combo.class).get(0).select(1));
		submit(dialog, "0x2000", "1");
		// Fills in the file dialog that follows a valid address and length.
		type(file("in.dat"));
		waitForRows(ports, "[[0x1010, 2, 0, Write, " + file("out.dat") + "], [0x2000, 1, DATA, Read, " + file("in.dat") + "]]");
		// The combo's DATA entry maps to page index 2 on the target, not to the combo index 1.
		assertEquals(2, ui(() -> PinPortUtil.getDspTask().getPortConnect().getPageNumber(1)));
		fLaunch.terminate();
	}

	/** Starts a session of the test's launch configuration on a target of that description. */
	private void launch(String description) throws Exception {
		// createNewFile leaves files that already exist alone. The files have to exist, because
		// the target refuses a pin connect to a path that is not a file.
		fDir.mkdirs();
		for (String name : new String[] { "int0.dat", "int1.dat", "in.dat", "out.dat" }) {
			new File(fDir, name).createNewFile();
		}
		File target = new File(fDir, "target.txt");
		Files.writeString(target.toPath(), description);
		// The launch reads this property to load the target from the description just written.
		System.setProperty("pinport.target", target.getPath());
		if (fConfiguration == null) {
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			fConfiguration = manager.getLaunchConfigurationType("com.ti.debug.engine.simulated.launchType")
					.newInstance(null, "Simulated").doSave();
		}
		// Each launch starts a new session on a target built from the current description.
		fLaunch = fConfiguration.launch(ILaunchManager.DEBUG_MODE, null);
	}

	/** Enters the port address and the length into the port dialog, and presses OK as a user does. */
	private void submit(Shell dialog, String address, String length) throws Exception {
		Button ok = ui(() -> {
			List<Text> texts = find(dialog, Text.class);
			texts.get(0).setText(address);
			texts.get(1).setText(length);
			return find(dialog, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get();
		});
		// Queued because a press of OK can open a modal error or file dialog.
		fDisplay.asyncExec(() -> ok.notifyListeners(SWT.Selection, new Event()));
	}

	/**
	 * @return the session's task, whose evaluator keeps back the result of the first request. When
	 *         a second is made, it hands that result late to the first request's listener, and
	 *         passes on the second half a second after.
	 */
	private static IDspTask withLateResult() {
		// The real task of the active session, whose other services the proxy passes through
		// unchanged.
		IDspTask task = PinPortUtil.getDspTask();
		CompletableFuture<IExpressionEvaluationData> result = new CompletableFuture<IExpressionEvaluationData>();
		List<IObjectEventListener<IExpressionEvaluationData>> listeners = new ArrayList<IObjectEventListener<IExpressionEvaluationData>>();
		IExpressionEvaluator evaluator = (expression, listener, synchronous) -> {
			listeners.add(listener);
			if (listeners.size() == 1) {
				// The result completes the future instead of reaching the caller's listener, so
				// the first request looks unanswered.
				task.getExpressionEvaluator().requestEvaluation(expression, result::complete, synchronous);
				return;
			}
			new Thread(() -> {
				// join waits until the target has answered the first request, and only then hands
				// that answer to the first listener.
				listeners.get(0).onEvent(result.join());
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				// The second request reaches the target half a second after the late answer, so
				// both answers stay apart.
				task.getExpressionEvaluator().requestEvaluation(expression, listener, synchronous);
			}).start();
		};
		// Every method except getExpressionEvaluator is invoked on the real task.
		return (IDspTask) Proxy.newProxyInstance(IDspTask.class.getClassLoader(), new Class<?>[] { IDspTask.class },
				(proxy, method, args) -> method.getName().equals("getExpressionEvaluator") ? evaluator : method.invoke(task, args));
	}

	/**
	 * Types that text with xdotool, as a user does, once the file dialog has opened, and Return
	 * once the dialog has taken it.
	 */
	private static void type(String text) throws Exception {
		// The fixed pauses give the file dialog time to open and take the typed path. ctrl+l is
		// sent before the text, and keys are typed 50 ms apart.
		Thread.sleep(3000);
		new ProcessBuilder("xdotool", "key", "ctrl+l", "type", "--delay", "50", text).inheritIO().start().waitFor();
		Thread.sleep(2000);
		new ProcessBuilder("xdotool", "key", "Return").inheritIO().start().waitFor();
	}

	/** @return the path of a data file, which launch makes */
	private String file(String name) {
		return new File(fDir, name).getPath();
	}

	private AbstractPinPortView open(String commandId, String viewId) throws Exception {
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null));
		// The command should have opened the view, so findView is expected to return it here.
		return ui(() -> (AbstractPinPortView) page().findView(viewId));
	}

	/** Shows the view, and waits until its table shows the connections of its list. */
	private AbstractPinPortView show(String viewId) throws Exception {
		AbstractPinPortView view = ui(() -> (AbstractPinPortView) page().showView(viewId));
		// Waits until the table items carry the view's connections, in the same order and compared
		// with equals.
		waitUntil("the table to show the list", () -> Arrays.equals(Arrays.stream(view.getTable().getItems())
				.map(TableItem::getData).toArray(), view.getConnections().getConnections().toArray()));
		return view;
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static List<String> columns(AbstractPinPortView view) {
		List<String> names = new ArrayList<String>();
		for (TableColumn column : view.getTable().getColumns()) {
			names.add(column.getText());
		}
		return names;
	}

	private static List<String> toolBar(AbstractPinPortView view) {
		List<String> names = new ArrayList<String>();
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem) {
				names.add(((ActionContributionItem) item).getAction().getText());
			}
		}
		return names;
	}

	private static String rows(AbstractPinPortView view) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (TableItem item : view.getTable().getItems()) {
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < view.getTable().getColumnCount(); i++) {
				row.add(item.getText(i));
			}
			rows.add(row);
		}
		return rows.toString();
	}

	/** @return whether Connect and Disconnect are enabled, after the table gets the focus */
	private static String enablement(AbstractPinPortView view) {
		// The Connect and Disconnect states are read only after FocusIn has been sent to the
		// table.
		view.getTable().notifyListeners(SWT.FocusIn, new Event());
		return Arrays.asList(view.getAction(IPinPortCommonConstants.CONNECT_ACTION).isEnabled(),
				view.getAction(IPinPortCommonConstants.DISCONNECT_ACTION).isEnabled()).toString();
	}

	/** Selects those rows as a user does. */
	private void select(AbstractPinPortView view, int... indices) throws Exception {
		ui(() -> {
			Table table = view.getTable();
			table.setSelection(indices);
			// setSelection sends no Selection event, so one is sent here to act as a user click.
			table.notifyListeners(SWT.Selection, new Event());
		});
	}

	private void waitForRows(AbstractPinPortView view, String expected) throws Exception {
		waitUntil(expected, () -> rows(view).equals(expected));
	}

	/** @return the open shell of that title, once there is one */
	private Shell shell(String title) throws Exception {
		Shell[] found = new Shell[1];
		waitUntil("a dialog '" + title + "'", () -> {
			for (Shell shell : fDisplay.getShells()) {
				// If several visible shells share the title, the last one found is returned.
				if (shell.isVisible() && shell.getText().equals(title)) {
					found[0] = shell;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Closes the message dialog of that title once it opens, and returns its message. */
	private String closeMessage(String title) throws Exception {
		Shell shell = shell(title);
		return ui(() -> {
			String message = "";
			// The texts of all labels in the shell are joined with no separator.
			for (Label label : find(shell, Label.class)) {
				message += label.getText();
			}
			shell.close();
			return message;
		});
	}

	private static <T> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The control itself comes first, then its children depth-first in child order, so get(0)
		// is the first match.
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** Runs on the UI thread and returns what it returns. */
	private <T> T ui(Callable<T> callable) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		// Exceptions are caught inside the runnable so that the caller sees the callable's own
		// exception, not a wrapped one.
		fDisplay.syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	private void ui(Runnable runnable) throws Exception {
		ui(() -> {
			runnable.run();
			return null;
		});
	}

	/** Waits up to 20 s for the condition, checked on the UI thread. */
	private void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Checks the condition on the UI thread every 100 ms. If it is still false after 20 s, it
		// fails naming what it waited for.
		for (long end = System.currentTimeMillis() + 20000; !ui(condition);) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited in vain for " + what);
			}
			Thread.sleep(100);
		}
	}

	private static void assertEquals(Object expected, Object actual) {
		// The expected value must not be null, because equals is called on it.
		if (!expected.equals(actual)) {
			throw new AssertionError("expected <" + expected + "> but was <" + actual + ">");
		}
	}

	private interface Test {
		void run() throws Exception;
	}

	private void test(String name, Test test) {
		try {
			test.run();
			fPassed++;
			System.out.println("PASS " + name);
		} catch (Throwable e) {
			fFailed++;
			System.out.println("FAIL " + name);
			e.printStackTrace(System.out);
		}
	}
}
