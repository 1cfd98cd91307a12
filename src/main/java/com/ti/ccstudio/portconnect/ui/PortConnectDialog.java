/*
 * Collects a port address expression, a length, an optional memory page and an access type, and
 * returns them as a PortConnection. On OK the address is evaluated by the debug engine's
 * expression evaluator and checked, then the length is checked, then a file is chosen. Only after
 * that are the fields saved and the dialog closed. The evaluator answers through a callback, so
 * the calling thread waits on fExpressionEvaluationLock for up to TIME_OUT milliseconds while
 * ExpressionEvaluationEventListener stores the result in fEvaluationData. getData builds its
 * result from the saved fields only when the dialog closed with OK.
 */
package com.ti.ccstudio.portconnect.ui;

import com.ti.ccstudio.common.PinPortConnectPlugin;
import com.ti.ccstudio.common.util.PinPortUtil;
import com.ti.ccstudio.portconnect.core.IPortConstants;
import com.ti.ccstudio.portconnect.core.PortConnection;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;

public class PortConnectDialog extends SelectionDialog {
	/**
	 * Page number and name used when no page combo was built, that is when there is no DSP task or
	 * only one memory page.
	 */
	private final int PROGRAM_PAGE = 0;
	private final String PROGRAM_PAGE_NAME = "PROGRAM";
	private Text fPortAddressText = null;
	private Text fLengthText = null;
	private Button fWriteRadioButton = null;
	private Button fReadRadioButton = null;
	private Button fNoRewindCheckBox = null;
	private Combo fPageComboBox = null;
	/**
	 * fPortAddress is written by isAddressValid, and the other saved fields by okPressed and
	 * saveData; getData reads them after the widgets are gone.
	 */
	private long fPortAddress = 0;
	private int fLength = 0;
	private int fType = 0;
	private String fFileLocation = null;
	private int fPage = 0;	
	private String fPageName = null;
	//for getValue
	private final Object fExpressionEvaluationLock = new String("ExpressionEvalLock");
	/**
	 * Written by the listener and read by the dialog thread, both while holding
	 * fExpressionEvaluationLock.
	 */
	private IExpressionEvaluationData fEvaluationData = null;
	/**
	 * Replaced on every evaluateExpressionToString call, so only the listener of the newest
	 * request matches it.
	 */
	private ExpressionEvaluationEventListener fPendingListener = null;
	/**
	 * Milliseconds; used both as the wait limit and as the elapsed-time threshold that marks a
	 * timeout.
	 */
	private final int TIME_OUT = 2000;//two seconds to do expression evaluation
				
			
	public PortConnectDialog (Shell parentShell) {
		super(parentShell);
		setTitle(PortConnectMessages.connect_dialog_title);
	}
	
	/**
	 * Creates and returns the content of the area.
	 * @param parent the partent composite to contain the dialog area
	 * @return the content of the area
	 */
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite)super.createDialogArea(parent);
		// The cast relies on the parent dialog giving the area a GridLayout; two columns put each
		// label beside its input.
		GridLayout layout = (GridLayout)composite.getLayout();
		layout.numColumns = 2;
		
		//port address
		Label portAddressLabel = new Label(composite, SWT.NONE);
		portAddressLabel.setText(PortConnectMessages.port_address_label);
		fPortAddressText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData portAddressGridData = new GridData();
		portAddressGridData.horizontalAlignment = GridData.FILL;
		fPortAddressText.setLayoutData(portAddressGridData);
		// The dispose listeners null the widget fields when the dialog closes, so widget values
		// must be read before the dialog is closed.
		fPortAddressText.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fPortAddressText = null;				
			}
		});
		
		//length
		Label lengthLabel = new Label(composite, SWT.NONE);
		lengthLabel.setText(PortConnectMessages.length_label);
		fLengthText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData lengthTextGridData = new GridData();
		lengthTextGridData.grabExcessHorizontalSpace = true;
		lengthTextGridData.horizontalAlignment = GridData.FILL;
		fLengthText.setLayoutData(lengthTextGridData);
		fLengthText.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fLengthText = null;				
			}
		});
		//page
		IDspTask dspTask = PinPortUtil.getDspTask();
		//the page selection is only shown when there is more than one page
		if (dspTask != null && (PinPortUtil.getNumberOfPagesForCurrentContext() > 1)) {
			Label pageLabel = new Label(composite, SWT.NONE);
			pageLabel.setText(PortConnectMessages.page_label);
			fPageComboBox = new Combo(composite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
			GridData pageComboGridData = new GridData();
			pageComboGridData.grabExcessHorizontalSpace = true;
			pageComboGridData.horizontalAlignment = GridData.FILL;
			fPageComboBox.setLayoutData(pageComboGridData);
			int numOfMemoryPages = PinPortUtil.getNumberOfPagesForCurrentContext();
			IDspUser dspUser = dspTask.createDspUser();
			String nameOfMemoryPage;
			
			for (short i = 0; i < numOfMemoryPages; i++) {
				nameOfMemoryPage = dspUser.nameOfMemoryPage(i);
				
				// Blank page names are left out of the combo, so each name keeps its page number.
				if (PinPortUtil.isStringValid(nameOfMemoryPage)) {
					fPageComboBox.add(nameOfMemoryPage);
					// Each visible name is mapped to its page index for saveData; a repeated name
					// overwrites the earlier mapping and resolves to the later index.
					fPageComboBox.setData(nameOfMemoryPage, Integer.valueOf(i));
				}
			}
			
			fPageComboBox.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					fPageComboBox = null;				
				}
			});
			//could throw if no page name was added
			fPageComboBox.setText(fPageComboBox.getItem(0));
		}
		
		//type
		Group typeGroup = new Group(composite, 128);
		typeGroup.setText(PortConnectMessages.type_group);
		GridData typeGroupGridData = new GridData();
		typeGroupGridData.horizontalSpan = 2;
		typeGroupGridData.horizontalAlignment = GridData.FILL;
		typeGroup.setLayoutData(typeGroupGridData);
		fWriteRadioButton = new Button(typeGroup, SWT.RADIO);
		fWriteRadioButton.setText(PortConnectMessages.type_write);
		fWriteRadioButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Disabling does not clear the check mark, but saveData reads the box only in the Read
			// branch, so Write is never combined with no-rewind.
			public void widgetSelected(SelectionEvent e) {
				fNoRewindCheckBox.setEnabled(false);				
			}
			
		});
		fWriteRadioButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fWriteRadioButton = null;				
			}
		});
		// The group is given no layout here, so these fixed bounds place the radio buttons.
		fWriteRadioButton.setBounds(40, 20, 50, 15);
		fReadRadioButton = new Button(typeGroup, SWT.RADIO);
		fReadRadioButton.setText(PortConnectMessages.type_read);
		fReadRadioButton.setBounds(110, 20, 50, 15);
		// Read starts selected, so the no-rewind box starts enabled and an untouched dialog yields
		// READ.
		fReadRadioButton.setSelection(true);
		fReadRadioButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				fNoRewindCheckBox.setEnabled(true);				
			}
		});
		fReadRadioButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fReadRadioButton = null;				
			}
		});
		
		//rewind is enabled or not is determined by the selection state
		fNoRewindCheckBox = new Button(composite, SWT.CHECK);
		GridData noRewindGridData = new GridData();
		noRewindGridData.horizontalAlignment = GridData.END;
		noRewindGridData.horizontalSpan = 2;
		fNoRewindCheckBox.setLayoutData(noRewindGridData);
		fNoRewindCheckBox.setText(PortConnectMessages.no_rewind);
		fNoRewindCheckBox.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fNoRewindCheckBox = null;				
			}
		});
		
		return composite;
	}
	
	protected void okPressed () {		
		// Any validation failure shows an error and leaves the dialog open for correction.
		if (hasValidData()) {
			//set file
			FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.NONE);
			fileDialog.setFilterExtensions (new String []{"*"});
			fileDialog.setFilterNames (new String [] {"All File(*)"});
			String text = fileDialog.open();
			
			// A cancelled file dialog returns null and the dialog stays open without saving.
			if (text != null) {
				fFileLocation = text;
				// saveData must run before super.okPressed, which closes the dialog and disposes
				// the widgets it reads.
				saveData();
				super.okPressed();
			}
		}		
	}
	
	private void saveData () {
		// Cannot fail here because isLengthValid already parsed the same trimmed text.
		fLength = Integer.parseInt(fLengthText.getText().trim());
		
		// NOREWIND replaces READ rather than being added to it: Write gives 2, Read gives 1, Read
		// with the box checked gives 4.
		if (fWriteRadioButton.getSelection()) {
			fType = IPortConstants.WRITE;
		} else if (fReadRadioButton.getSelection()) {
			fType = IPortConstants.READ;
			
			if (fNoRewindCheckBox.getSelection()) {
				fType = IPortConstants.NOREWIND;
			}
		}
		
		if (fPageComboBox == null) {
			fPage = PROGRAM_PAGE;
			fPageName = PROGRAM_PAGE_NAME;
		} else {			
			// The combo is read-only, so its text is one of the added names and the stored Integer
			// is unboxed into the page number.
			fPage = (Integer) fPageComboBox.getData(fPageComboBox.getText());
			fPageName = fPageComboBox.getText();
		}
	}
	
	/**
	 * Saves and returns dialog data.
	 * 
	 * @return new port connection data if successful. Otherwise, null.
	 */
	public PortConnection getData () {
		PortConnection resultData = null;
		int returnCode = getReturnCode();
		
		// The return code is OK only after okPressed passed validation and a file was chosen.
		if (returnCode == OK) {
			resultData = new PortConnection(fPortAddress, fLength, fPage, fPageName, fType, fFileLocation);
		}
		
		return resultData;
	}
	
	private boolean hasValidData () {
		// The && short-circuits, so the length is not checked and no second error box appears when
		// the address fails.
		if (isAddressValid() && isLengthValid()) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isAddressValid () {
		boolean valid = false;
		String expression = fPortAddressText.getText().trim();
		
		if (expression.trim().length() == 0) {
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), PortConnectMessages.error, PortConnectMessages.location_missing);
			return false;
		}
		
		try {
			//expression evaluation
			String addressValueAsString = evaluateExpressionToString(expression);
			
			if (PinPortUtil.isStringValid(addressValueAsString)) {
				// Long.decode accepts the 0x prefix of the C-style hex string, e.g. "0x1F" gives
				// 31; the field keeps the value even when it is then rejected as negative.
				fPortAddress = Long.decode(addressValueAsString).longValue();
				
				if (fPortAddress < 0) {
					MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), PortConnectMessages.error, PortConnectMessages.location_negative);
				} else {
					valid = true;
				}
			} else {
				MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), PortConnectMessages.error, PortConnectMessages.location_evaluation_error);
				valid = false;
			}
		} catch (Exception e) {
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), PortConnectMessages.error, PortConnectMessages.location_invalid + ".  " + e.getMessage());
			valid = false;
		}
		
		return valid;
	}
	
	private boolean isLengthValid () {
		if (fLengthText.getText().trim().length() == 0) {
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), PortConnectMessages.error, PortConnectMessages.length_missing);
			return false;
		}		
		
		try {
			int length = Integer.parseInt(fLengthText.getText().trim());
			
			// Zero fails too: "0" and "-5" both show length_negative, while "abc" shows
			// length_invalid.
			if (length > 0) {
				return true;
			} else {
				MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), PortConnectMessages.error, PortConnectMessages.length_negative);
				return false;
			}
		} catch (NumberFormatException e) {
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), PortConnectMessages.error, PortConnectMessages.length_invalid);
			return false;
		}		
	}
	
	/**
	 * Returns the C-style hex value of an expression.
	 * @param expression The expression.
	 * @return the address that cotains the specific Pin/Port value.
	 */	
	private String evaluateExpressionToString(String expression) throws Exception{
		IDspTask dspTask = PinPortUtil.getDspTask();
		String result = null;
		long previousTime = 0;
		
		if (dspTask != null) {
			ExpressionEvaluationEventListener expressionEvaluationEventListener = new ExpressionEvaluationEventListener();

            // The request is issued while holding the lock, so the listener cannot store and
            // notify before wait begins; wait releases the lock and lets it in.
            synchronized (fExpressionEvaluationLock) {
            	// Cleared so a result from an earlier call is never read as this one's.
            	fEvaluationData = null;
            	fPendingListener = expressionEvaluationEventListener;
            	dspTask.getExpressionEvaluator().requestEvaluation(expression, expressionEvaluationEventListener, false);
	            previousTime = System.currentTimeMillis();
	            
	            try {
	            	// Returns on notify, on timeout or spuriously; an interrupt is ignored and
	            	// treated like an early return.
	            	fExpressionEvaluationLock.wait(TIME_OUT);//wait up to two seconds
	            } catch (InterruptedException e) { 
	            }
            }//syn ends
            
            // Timeout is judged by elapsed time alone: a wait that ends after 2000 ms is logged
            // and yields null even if data arrived at that moment.
            if (System.currentTimeMillis() - previousTime >= TIME_OUT) {
            	Status status = new Status(IStatus.ERROR, PinPortConnectPlugin.getID(),
						0, "Time out for evaluating expression " + expression, null);
            	PinPortConnectPlugin.log(status);
            } else if (fEvaluationData != null && !PinPortUtil.isStringValid(fEvaluationData.getErrorMessage())) {
                ILValue lValue = fEvaluationData.getLValue();
                
                try {
                	// Any failure while reading the value leaves result null, which the caller
                	// reports as an evaluation error.
                	result = lValue.getValue().getDspValue().toStringCStyleHex();
                } catch(Exception e) {
                }
            }
		} else {
            // With no DSP task nothing is evaluated and null is returned after this message.
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), PortConnectMessages.error, PortConnectMessages.location_evaluation_error);
		}
		
		return result;		
	}
	
	/**
	 * A new instance is made for each request, so its identity tells the current request from
	 * earlier ones.
	 */
	public class ExpressionEvaluationEventListener implements IObjectEventListener<IExpressionEvaluationData> {
		/**
		 * Stores the result under the lock, so the waiting thread sees it once wait returns. The
		 * late result of an evaluation that timed out is dropped.
		 */
		public void onEvent(IExpressionEvaluationData data) {
			synchronized(fExpressionEvaluationLock) {
				if (this == fPendingListener) {
					fEvaluationData = data;
					fExpressionEvaluationLock.notify();
				}
			}				
		}
	}
}
