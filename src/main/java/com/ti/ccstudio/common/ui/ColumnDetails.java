package com.ti.ccstudio.common.ui;

/** This holds details about a table column, like the name of the column and the width. */
public class ColumnDetails {

	/**
	 * This name becomes both the table header text and the viewer column property.
	 */
	private String fColumnName;

	/**
	 * Passed straight to TableColumn.setWidth, so it is in pixels.
	 */
	private int fColumnWidth;

	/**
	 * This constructor creates an instance of ColumnDetails.
	 * 
	 * @param columnName
	 * @param columnWidth
	 */
	public ColumnDetails(String columnName, int columnWidth) {

		fColumnName = columnName;
		fColumnWidth = columnWidth;
	}

	/**
	 * Getter that returns the columns name.
	 * 
	 * @return columnName.
	 */
	public String getColumnName() {

		return fColumnName;
	}

	/**
	 * Setter that sets the column name.
	 * 
	 * @param columnName
	 */
	public void setColumnName(String columnName) {

		fColumnName = columnName;
	}

	/**
	 * Getter that returns the width of the column.
	 * 
	 * @return columnWidth.
	 */
	public int getColumnWidth() {

		return fColumnWidth;
	}

	/**
	 * Setter that sets the column width.
	 * 
	 * @param columnWidth
	 */
	public void setColumnWidth(int columnWidth) {

		fColumnWidth = columnWidth;
	}
}
