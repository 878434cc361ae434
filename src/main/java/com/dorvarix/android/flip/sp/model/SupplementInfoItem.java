package com.dorvarix.android.flip.sp.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * One supplement on the shelf. Same fields as BookInfoItem, in a table of its own; supplements are
 * filed by name (rootpath/setsId/name/code/large|small).
 */
@DatabaseTable(tableName="supplement_info")
public class SupplementInfoItem extends BookInfoItem {
}
