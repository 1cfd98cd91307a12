package com.ti.ccstudio.common.core.impl;

import com.ti.ccstudio.common.core.IConnection;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the Pin / Port connection tables: a cell shows the connection's column text.
 */
public class PinPortLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		return ((IConnection) element).getColumn(columnIndex);
	}

	/**
	 * The tables show no images.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
