/*
 * Stores the point-of-sale data in one SQLite file: categories, products and their add-on links,
 * invoice lines, transactions, split payments, refunds, GST settings and units. The CREATE strings
 * hold the schema, and the nested TC class holds the table and column names. onCreate builds every
 * table, while onUpgrade rebuilds only some of them. Reads go through getData, which switches on
 * ModelType to a private reader that runs one query and maps each cursor row to a model object.
 * Writes go through insertData and deleteRow, which switch on the same enum to choose a table, a
 * WHERE clause and values filled by the insert* helpers.
 */
package com.nz.appos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.CountOfSetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.gst.GstRateItem;
import com.nz.appos.gst.GstSetter;
import com.nz.appos.refund.RefundLogSetter;
import com.nz.appos.split.SplitSetter;
import com.nz.appos.units.UnitItem;
import com.nz.appos.utils.ConstantValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * SQLiteOpenHelper opens the file on the first getWritableDatabase or getReadableDatabase call. It
 * then runs onCreate for a new file, or onUpgrade or onDowngrade when the stored version differs
 * from the one given to the constructor. Every method here gets its connection through
 * getWritableDatabase, so the first call from any of them is where this schema work happens.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "APP_POS.db";
    /**
     * Raising this number makes the next open of an existing file run onUpgrade. That drops and
     * re-creates the invoice, add-on invoice, product, transaction, split and refund tables, so
     * their rows are lost. A lower number runs onDowngrade, which has the same effect.
     */
    public static final int DATABASE_VERSION = 16;
    private static final String COMMA_SEP = ",";
    /**
     * An integer primary key is SQLite's rowid, so an insert that leaves it out gets the next
     * number. insertCategoryData and insertProductData both put an id explicitly, and then that
     * value is stored. A duplicate id makes the insert fail and return -1.
     */
    private static final String INT_PRIMARY_KEY = " integer primary key autoincrement";
    private static final String VAR_PRIMARY_KEY = "  varchar(255) PRIMARY KEY";

    /**
     * A column declared with this fragment holds -1 when an insert leaves it out, while
     * INTEGER_DEFAULT gives 0. For example, user_id is never written by any helper here, so it
     * reads back as -1.
     */
    private static final String INTEGER = " INTEGER DEFAULT -1";
    private static final String ALTER_TABLE = "ALTER TABLE ";
    /**
     * varchar(255) gives a column TEXT affinity, and SQLite does not enforce the length. A number
     * put into such a column is kept as text. insertTransaction writes the GST and total amounts
     * this way, so 12.5 is stored as "12.5" and allTransactions parses it back with
     * Double.parseDouble.
     */
    private static final String VAR_TYPE = " varchar(255)";
    private static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";
    private static final String BLOB_TYPE = " BLOB";
    /**
     * DOUBLE gives REAL affinity, so doubles written to these columns come back unchanged through
     * getDouble. The product GST figures and split_amt are stored this way.
     */
    private static final String DOUBLE_TYPE = " DOUBLE";
    private static final String INTEGER_DEFAULT = " INTEGER DEFAULT 0";

    /**
     * Each BOOLEAN column is NOT NULL with a CHECK of 0 or 1, so an insert must supply all three
     * flags as 0 or 1. insertCategoryData does this by turning each boolean into 1 or 0. That
     * helper writes neither company_id nor user_id, so rows it creates keep NULL and -1 there.
     */
    private static final String CREATE_CATEGORY_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_CATEGORY + " (" +
                    TC.COL_CT_ID + INT_PRIMARY_KEY + COMMA_SEP +
                    TC.COL_USER_ID + INTEGER + COMMA_SEP +

                    TC.COL_COMPANY_ID + VAR_TYPE + COMMA_SEP +
                    TC.COL_CT_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_CT_COLOR + VAR_TYPE + COMMA_SEP +
                    TC.COL_CT_POSITION + " INTEGER DEFAULT -1" + COMMA_SEP +

                    TC.COL_CT_ACTIVE + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_CT_ACTIVE + " IN (0,1))" + COMMA_SEP +
                    TC.COL_CT_POS + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_CT_POS + " IN (0,1))" + COMMA_SEP +
                    TC.COL_CT_IS_SYNC + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_CT_IS_SYNC + " IN (0,1))" + COMMA_SEP +

                    TC.COL_CT_STATUS + INTEGER_DEFAULT +
                    " )";


    /**
     * The six flag columns are NOT NULL with a 0/1 CHECK, so inserting a new product needs
     * insertProductData, which fills all of them. The drag and self position writers set only one
     * column and are used only as updates of existing rows. Price and qty are text, while the
     * three GST figures are REAL.
     */
    private static final String CREATE_PRODUCT_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_PRODUCT + " (" +

                    TC.COL_PR_ID + INT_PRIMARY_KEY + COMMA_SEP +
                    TC.COL_USER_ID + INTEGER + COMMA_SEP +
                    TC.COL_COMPANY_ID + VAR_TYPE + COMMA_SEP +

                    TC.COL_CT_ID + INTEGER + COMMA_SEP +
                    TC.COL_PR_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_PR_DESC + VAR_TYPE + COMMA_SEP +
                    TC.COL_PR_PRICE + VAR_TYPE + COMMA_SEP +
                    TC.COL_PR_QTY + VAR_TYPE + COMMA_SEP +
                    TC.COL_PR_CAT_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_PR_CAT_COLOR + VAR_TYPE + COMMA_SEP +
                    TC.COL_PR_DRAG_POSITION + INTEGER + COMMA_SEP +
                    TC.COL_PR_SELF_POSITION + INTEGER + COMMA_SEP +
                    TC.COL_PR_DISPLAY_TYPE + INTEGER + COMMA_SEP +
                    TC.COL_PR_IMAGE_LINK + VAR_TYPE + COMMA_SEP +

                    TC.COL_PR_BARCODE + VAR_TYPE + COMMA_SEP +

                    TC.COL_PR_ISMIXED + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_PR_ISMIXED + " IN (0,1))" + COMMA_SEP +

                    TC.COL_PR_ACTIVE + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_PR_ACTIVE + " IN (0,1))" + COMMA_SEP +

                    TC.COL_PR_POS + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_PR_POS + " IN (0,1))" + COMMA_SEP +

                    TC.COL_PR_IS_SYNC + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_PR_IS_SYNC + " IN (0,1))" + COMMA_SEP +

                    TC.COL_PR_INC + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_PR_INC + " IN (0,1))" + COMMA_SEP +

                    TC.COL_PR_IS_ADDON + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_PR_IS_ADDON + " IN (0,1))" + COMMA_SEP +

                    TC.COL_PR_GST_RATE + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_PR_NON_GST_PRICE + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_PR_GST_PRICE + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_PR_UNIT_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_PR_STATUS + INTEGER_DEFAULT + COMMA_SEP +
                    TC.COL_PR_GST_ID + INTEGER + COMMA_SEP +
                    TC.COL_PR_UNIT_ID + INTEGER +
                    " )";

    /**
     * Links an owning product (product_id) to a product used as its add-on (addon_id) and keeps a
     * copy of the add-on name. The table has no key. INSERT_ADDON, the only case in this class
     * that adds rows, updates a matching pair before it inserts, which keeps one row per pair.
     */
    private static final String CREATE_ADDON_PRODUCT_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_PRODUCT_ADDON + " (" +

                    TC.COL_TR_ID + INTEGER + COMMA_SEP +
                    TC.COL_ADDON_ID + INTEGER + COMMA_SEP +
                    TC.COL_ADDON_NAME + VAR_TYPE +
                    " )";

    /**
     * The table shares its name with its text column count_of. The COUNT_OF case in insertData
     * always inserts, and db_id is autoincremented, so saving the same name twice gives two rows.
     */
    private static final String CREATE_COUNT_OF_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_COUNT_OF + " (" +

                    TC.COL_DB_ID + INT_PRIMARY_KEY + COMMA_SEP +
                    TC.COUNT_OF + VAR_TYPE + COMMA_SEP +
                    TC.SIZE + INTEGER +
                    " )";

    /**
     * Holds one row per invoice line, keyed by the autoincrement primery_id. A line is tied to its
     * sale by transaction_no and to its group by group_item_id. INVOICE_ITEM_UPDATE matches on
     * that pair, while INVOICE_ITEM_UPDATE_BY_PRIMARY uses the primary id. There is no is_addon or
     * group_product_id column, so insertInvoiceItem must be called with addOn false for this
     * table.
     */
    private static final String CREATE_INVOICE_LIST_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_INVOICE_LIST + " (" +

                    TC.COL_PRIMERY_ID + INT_PRIMARY_KEY + COMMA_SEP +
                    TC.COL_TR_ID + INTEGER + COMMA_SEP +
                    TC.COL_IL_ITEM_NAME + VAR_TYPE + COMMA_SEP +

                    TC.COL_IL_GROUP_ITEM_ID + INTEGER + COMMA_SEP +
                    TC.COL_IL_ITEM_DESC + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_UNIT_COST + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_QTY + VAR_TYPE + COMMA_SEP +

                    TC.COL_IL_CAT_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_CAT_COLOR + VAR_TYPE + COMMA_SEP +

                    TC.COL_IL_GST_TOTAL + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_TOTAL + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_TRNS_NO + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_UNIT + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_GST_PART + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_IL_NON_GST_PRICE + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_IL_GST_RATE + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_IL_GST_STATUS + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_IL_GST_STATUS + " IN (0,1))" +
                    " )";

    /**
     * Has the same line columns as Invoice_List but no primary key, plus group_product_id and
     * is_addon. is_addon is NOT NULL, and insertInvoiceItem fills it only when addOn is true, so
     * every write here must pass true. Rows are identified by transaction_no, group_item_id and
     * product_id together.
     */
    private static final String CREATE_ADDON_INVOICE_LIST_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_ADDON_INVOICE_LIST + " (" +

                    TC.COL_IL_ITEM_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_TR_ID + INTEGER + COMMA_SEP +
                    TC.COL_IL_GROUP_ITEM_ID + INTEGER + COMMA_SEP +
                    TC.COL_IL_GROUP_PRO_ID + INTEGER + COMMA_SEP +

                    TC.COL_IL_ITEM_DESC + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_UNIT_COST + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_QTY + VAR_TYPE + COMMA_SEP +

                    TC.COL_IL_CAT_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_CAT_COLOR + VAR_TYPE + COMMA_SEP +

                    TC.COL_IL_GST_TOTAL + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_TOTAL + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_TRNS_NO + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_UNIT + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_GST_PART + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_IL_NON_GST_PRICE + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_IL_GST_RATE + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_IL_GST_STATUS + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_IL_GST_STATUS + " IN (0,1))" + COMMA_SEP +
                    TC.COL_IL_IS_ADDON + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_IL_GST_STATUS + " IN (0,1))" +
                    " )";

    /**
     * Keeps only name, description, price, quantity, unit, category and totals. It has no
     * product_id, GST split, non-GST price or group id. INVOICE_TRACKER_INSERT strips those keys
     * before inserting. deleteRow removes tracker rows by item name alone.
     */
    private static final String CREATE_INVOICE_TRACKER_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_INVOICE_TRACKER + " (" +

                    TC.COL_IL_ITEM_NAME + VAR_TYPE + COMMA_SEP +

                    TC.COL_IL_ITEM_DESC + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_UNIT_COST + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_QTY + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_UNIT + VAR_TYPE + COMMA_SEP +

                    TC.COL_IL_CAT_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_CAT_COLOR + VAR_TYPE + COMMA_SEP +

                    TC.COL_IL_GST_TOTAL + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_TOTAL + VAR_TYPE + COMMA_SEP +
                    TC.COL_IL_TRNS_NO + VAR_TYPE + COMMA_SEP +

                    TC.COL_IL_GST_STATUS + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_IL_GST_STATUS + " IN (0,1))" +
                    " )";

    /**
     * Every update and delete in this class matches on transaction_no, although the column has no
     * unique constraint. The money totals that allTransactions parses are text columns. The flag
     * columns are NOT NULL 0/1 and insertTransaction fills every one of them, so a row written by
     * this class always passes the CHECKs.
     */
    private static final String CREATE_TRANSACTIONS_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_TRANSACTIONS + " (" +

                    TC.COL_ORDER_NO + INTEGER + COMMA_SEP +
                    TC.COL_TXN_NO + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_CHANNEL + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_CHANGE_AMT + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_TENDER_AMT + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_DATE + VAR_TYPE + COMMA_SEP +
                    TC.COL_GATEWAY_REF_NO + VAR_TYPE + COMMA_SEP +
                    TC.COL_POSMATE_INCREMENT_ID + VAR_TYPE + COMMA_SEP +

                    TC.COL_TXN_PAY_MODE + INTEGER + COMMA_SEP +
                    TC.COL_TXN_TIME + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_CURRENT_TIP + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_CURRENT_PAID + VAR_TYPE + COMMA_SEP +

                    TC.COL_TXN_STATUS + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_TXN_STATUS + " IN (0,1))" + COMMA_SEP +

                    TC.COL_TXN_GST + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_MSG + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_EXC_GST + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_TOTAL + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_PAID_AMT + VAR_TYPE + COMMA_SEP +

                    TC.COL_TXN_MODE + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_TXN_MODE + " IN (0,1))" + COMMA_SEP +
                    TC.COL_TXN_SPLIT_STATUS + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_TXN_SPLIT_STATUS + " IN (0,1))" + COMMA_SEP +
                    TC.COL_TXN_PROCESSED + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_TXN_PROCESSED + " IN (0,1))" + COMMA_SEP +

                    TC.COL_TXN_COUNTRY + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_TIP + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_CUST_BODY + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_MERCH_BODY + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_COMPANY_LOGO + BLOB_TYPE + COMMA_SEP +
                    TC.COL_TXN_COMP_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_COMP_ADDR + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_CUST_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_CUST_ADDR + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_ACCT_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_ACCT_NO + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_GST_NO + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_REF_NO + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_REF_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_DISCOUNT + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_TXN_TOTAL_ORIGINAL + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_TXN_POS_MODE + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_TXN_POS_MODE + " IN (0,1))" + COMMA_SEP +
                    TC.COL_TXN_SAVE_LOCALLY + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_TXN_SAVE_LOCALLY + " IN (0,1))" + COMMA_SEP +
                    TC.COL_TXN_SYNC + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_TXN_SYNC + " IN (0,1))" + COMMA_SEP +
                    TC.COL_TXN_ROUND_VALUE + VAR_TYPE +
                    " )";

    /**
     * Holds one row per share of a split bill, addressed by id together with transaction_no.
     * split_amt is REAL but tip_amt is text. That is why allSplits parses the tip from a string
     * inside its own try block.
     */
    private static final String CREATE_SPLIT_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_SPLIT + " (" +
                    TC.COL_SPLIT_ID + INTEGER + COMMA_SEP +
                    TC.COL_SPLIT_AMT + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_SPLIT_FIX + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_SPLIT_FIX + " IN (0,1))" + COMMA_SEP +
                    TC.COL_SPLIT_PAID + " BOOLEAN NOT NULL CHECK (" +
                    TC.COL_SPLIT_PAID + " IN (0,1))" + COMMA_SEP +
                    TC.COL_SPLIT_TIP + VAR_TYPE + COMMA_SEP +
                    TC.COL_SPLIT_CHANNEL + VAR_TYPE + COMMA_SEP +
                    TC.COL_SPLIT_CHANGE_AMT + VAR_TYPE + COMMA_SEP +
                    TC.COL_SPLIT_TENDER_AMT + VAR_TYPE + COMMA_SEP +
                    TC.COL_SPLIT_MODE + VAR_TYPE + COMMA_SEP +
                    TC.COL_GATEWAY_REF_NO + VAR_TYPE + COMMA_SEP +
                    TC.COL_POSMATE_INCREMENT_ID + VAR_TYPE + COMMA_SEP +
                    TC.COL_SPLIT_TRANSACTION_NO + VAR_TYPE + COMMA_SEP +
                    TC.COL_TXN_ROUND_VALUE + VAR_TYPE +
                    " )";

    /**
     * The transaction column is declared through COL_SPLIT_TRANSACTION_NO, while the refund writer
     * and reader use COL_TXN_NO. Both constants hold "transaction_no", so they refer to one
     * column.
     */
    private static final String CREATE_REFUND_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_REFUND_LOG + " (" +
                    TC.COL_REFUND_ID + VAR_TYPE + COMMA_SEP +
                    TC.COL_REFUND_AMT + VAR_TYPE + COMMA_SEP +
                    TC.COL_REFUND_MODE + VAR_TYPE + COMMA_SEP +
                    TC.COL_REFUND_COMMENT + VAR_TYPE + COMMA_SEP +
                    TC.COL_REFUND_MERCHANT_REC + VAR_TYPE + COMMA_SEP +
                    TC.COL_REFUND_TIME_ + VAR_TYPE + COMMA_SEP +
                    TC.COL_REFUND_DISC + VAR_TYPE + COMMA_SEP +
                    TC.COL_SPLIT_TRANSACTION_NO + VAR_TYPE +
                    " )";

    /**
     * Used as a single settings row. Both flags default to 1. GST_UPDATE updates every row with no
     * WHERE clause and inserts only when the table is empty.
     */
    private static final String CREATE_GST_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_GST + " (" +
                    TC.COL_GST_STATUS + " BOOLEAN DEFAULT 1" + " CHECK (" +
                    TC.COL_GST_STATUS + " IN (0,1))" + COMMA_SEP +
                    TC.COL_GST_INC_STATUS + " BOOLEAN DEFAULT 1" + " CHECK (" +
                    TC.COL_GST_INC_STATUS + " IN (0,1))" +
                    " )";

    /**
     * Holds one row per GST rate, found by slab_id, which is not unique. gst_default defaults to
     * 1. gstDefaultSlab returns the first row its query yields, so the caller's selection decides
     * which slab is the default.
     */
    private static final String CREATE_GST_SLAB_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_GST_SLAB + " (" +
                    TC.COL_GST_SLAB_RATE + DOUBLE_TYPE + COMMA_SEP +
                    TC.COL_GST_SLAB_ID + INTEGER + COMMA_SEP +
                    TC.COL_GST_SLAB_DEFAULT + " BOOLEAN DEFAULT 1" + " CHECK (" +
                    TC.COL_GST_SLAB_DEFAULT + " IN (0,1))" +
                    " )";

    /**
     * unit_id is a plain integer without a key, so UNIT_ITEM_INSERT can add a second row with an
     * id that already exists. The update and delete cases then affect every row with that id.
     */
    private static final String CREATE_UNIT_TABLE =
            CREATE_TABLE_IF_NOT_EXISTS + TC.TABLE_UNIT_ITEM + " (" +

                    TC.COL_UNIT_ID + INTEGER + COMMA_SEP +
                    TC.COL_UNIT_NAME + VAR_TYPE + COMMA_SEP +
                    TC.COL_UNIT_SHORT + VAR_TYPE + COMMA_SEP +
                    TC.COL_UNIT_DEFAULT + " BOOLEAN DEFAULT 1" + " CHECK (" +
                    TC.COL_UNIT_DEFAULT + " IN (0,1))" + COMMA_SEP +
                    TC.COL_UNIT_QTY_POPUP + " BOOLEAN DEFAULT 1" + " CHECK (" +
                    TC.COL_UNIT_QTY_POPUP + " IN (0,1))" +
                    " )";

    /**
     * DROP removes a table together with its schema; onUpgrade uses these before the CREATE
     * strings rebuild the tables. The DELETE FROM strings below only remove rows and keep the
     * columns.
     */
    public static final String DELETE_CATEGORY_TABLE = "DROP TABLE IF EXISTS " + TC.TABLE_CATEGORY;
    public static final String DELETE_PRODUCT_TABLE = "DROP TABLE IF EXISTS " + TC.TABLE_PRODUCT;
    public static final String DELETE_COUNT_OF_TABLE = "DROP TABLE IF EXISTS " + TC.TABLE_COUNT_OF;
    public static final String DELETE_INVOICE_LIST_TABLE = "DROP TABLE IF EXISTS " + TC.TABLE_INVOICE_LIST;
    public static final String DELETE_INVOICE_LIST_ADDON_TABLE = "DROP TABLE IF EXISTS " + TC.TABLE_ADDON_INVOICE_LIST;
    public static final String DELETE_INVOICE_TRACKER_TABLE = "DROP TABLE IF EXISTS " + TC.TABLE_INVOICE_TRACKER;
    public static final String DELETE_TRANSACTIONS_TABLE = "DROP TABLE IF EXISTS " + TC.TABLE_TRANSACTIONS;
    public static final String DELETE_SPLIT_TABLE = "DROP TABLE IF EXISTS " + TC.TABLE_SPLIT;
    public static final String DELETE_GST_TABLE = "DROP TABLE IF EXISTS " + TC.TABLE_GST;
    public static final String DELETE_GSTRATE_TABLE = "DROP TABLE IF EXISTS " + TC.TABLE_GST_SLAB;
    public static final String DELETE_UNIT_TABLE = "DROP TABLE IF EXISTS " + TC.TABLE_UNIT_ITEM;
    public static final String DELETE_REFUND_TABLE = "DROP TABLE IF EXISTS " + TC.TABLE_REFUND_LOG;

    public static final String DELETE_CATEGORY_RECORDS = "DELETE FROM " + TC.TABLE_CATEGORY;
    public static final String DELETE_PRODUCT_RECORDS = "DELETE FROM " + TC.TABLE_PRODUCT;
    public static final String DELETE_INVOICE_LIST_RECORDS = "DELETE FROM " + TC.TABLE_INVOICE_LIST;
    public static final String DELETE_INVOICE_TRACKER_RECORDS = "DELETE FROM " + TC.TABLE_INVOICE_TRACKER;
    public static final String DELETE_SPLIT_RECORDS = "DELETE FROM " + TC.TABLE_SPLIT;

    /**
     * count(*) always returns exactly one row holding the row count. A caller must read that
     * value, not the cursor's getCount, which is 1 even for an empty table.
     */
    public static final String CATEGORY_TABLE_IS_EMPTY = "SELECT count(*) FROM " + TC.TABLE_CATEGORY;

    public static final String SPLIT_TABLE_IS_EMPTY = "SELECT count(*) FROM " + TC.TABLE_SPLIT;
    public static final String PRODUCT_TABLE_IS_EMPTY = "SELECT count(*) FROM " + TC.TABLE_PRODUCT;

    private final String ALTER_TXN_TABLE = ALTER_TABLE + TC.TABLE_TRANSACTIONS + " ADD COLUMN " +
            TC.COL_TXN_REF_NAME + VAR_TYPE + COMMA_SEP +
            TC.COL_TXN_SAVE_LOCALLY + " BOOLEAN NOT NULL CHECK (" +
            TC.COL_TXN_SAVE_LOCALLY + " IN (0,1))" + " )";


    /**
     * Opens APP_POS.db in the app's default database folder at DATABASE_VERSION.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Opens a file chosen by the caller, through a DatabaseContext built from the given context.
     * It uses the same schema version, so onCreate and onUpgrade apply to it just as to the
     * default file.
     */
    public DatabaseHelper(Context context, String dbName) {
        super(new DatabaseContext(context), dbName, null, DATABASE_VERSION);
    }

    /**
     * Lets the caller choose the name, cursor factory and version. Passing a version other than
     * DATABASE_VERSION makes the open compare against that number, so for example 10 on a file
     * already at 16 runs onDowngrade.
     */
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the file has no version yet, and builds every table. Each statement uses
        // IF NOT EXISTS, so a table that already exists with the same name is left as it is.
        db.execSQL(CREATE_CATEGORY_TABLE);
        db.execSQL(CREATE_PRODUCT_TABLE);
        db.execSQL(CREATE_ADDON_PRODUCT_TABLE);
        db.execSQL(CREATE_COUNT_OF_TABLE);
        db.execSQL(CREATE_INVOICE_LIST_TABLE);
        db.execSQL(CREATE_ADDON_INVOICE_LIST_TABLE);
        db.execSQL(CREATE_INVOICE_TRACKER_TABLE);
        db.execSQL(CREATE_TRANSACTIONS_TABLE);
        db.execSQL(CREATE_SPLIT_TABLE);
        db.execSQL(CREATE_REFUND_TABLE);
        db.execSQL(CREATE_GST_TABLE);
        db.execSQL(CREATE_GST_SLAB_TABLE);
        db.execSQL(CREATE_UNIT_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any version change, whatever the old and new numbers are. It drops and rebuilds
        // invoice lines, add-on invoice lines, products, transactions, splits and refunds, so
        // their rows are gone afterwards. Categories, add-on links, count_of, the tracker, GST,
        // slabs and units are neither dropped nor re-created. Edits to their CREATE strings
        // therefore reach only new installs.
        db.execSQL(DELETE_INVOICE_LIST_TABLE);
        db.execSQL(DELETE_INVOICE_LIST_ADDON_TABLE);
        db.execSQL(DELETE_PRODUCT_TABLE);
        db.execSQL(DELETE_TRANSACTIONS_TABLE);
        db.execSQL(DELETE_SPLIT_TABLE);
        db.execSQL(DELETE_REFUND_TABLE);

        // All the drops run before any create, so each table is rebuilt empty from the current
        // CREATE string.
        db.execSQL(CREATE_INVOICE_LIST_TABLE);
        db.execSQL(CREATE_ADDON_INVOICE_LIST_TABLE);

        db.execSQL(CREATE_PRODUCT_TABLE);


        db.execSQL(CREATE_TRANSACTIONS_TABLE);

        db.execSQL(CREATE_SPLIT_TABLE);

        db.execSQL(CREATE_REFUND_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's own onDowngrade throws when the stored version is higher. Delegating
        // to onUpgrade instead rebuilds the same six tables and loses their rows.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns an ArrayList of models for the list readers and a single model for GST_DETAILS,
     * GST_DEFAULT_SLAB and UNIT_DEFAULT_ITEM, and callers cast the result to match. Any other
     * ModelType, such as the insert and delete ones, returns null. The arguments go straight to
     * SQLiteDatabase.query: null columns selects every column, and selectionArgs bind to the ?
     * placeholders in selection.
     */
    public Object getData(ModelType modelType, String[] columns, String selection, String[] selectionArgs,
                          String groupBy, String having, String orderBy, String limit) {
        Object returnObj = null;

        switch (modelType) {
            case CATEGORY_DETAILS:
                returnObj = allCategories(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                break;
            case PRODUCT_DETAILS:
                returnObj = allProducts(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                break;
            case COUNT_OF:
                returnObj = allCountOfValues(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                break;
            case GET_ADDON:
                returnObj = allAddOn(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                break;
            case INVOICE_ITEM_INSERT:
                // INVOICE_ITEM_INSERT also serves as the read key for Invoice_List. The false flag
                // marks these rows as ordinary lines, not add-ons.
                returnObj = allInvoiceItems(columns, selection, selectionArgs, groupBy, having, orderBy, limit, TC.TABLE_INVOICE_LIST,false);
                break;
            case GET_ADDON_INVOICE:
                // The true flag makes allInvoiceItems read group_product_id and mark each item as
                // an add-on. Those two columns exist only in AddOn_Invoice_List.
                returnObj = allInvoiceItems(columns, selection, selectionArgs, groupBy, having, orderBy, limit, TC.TABLE_ADDON_INVOICE_LIST,true);
                break;
            case INVOICE_TRACKER:
                // The tracker table uses the same mapper. allInvoiceItems checks whether columns
                // exist, so the fields the tracker lacks are left unset.
                returnObj = allInvoiceItems(columns, selection, selectionArgs, groupBy, having, orderBy, limit, TC.TABLE_INVOICE_TRACKER,false);
                break;
            case SPLIT_DATA:
                returnObj = allSplits(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                break;
            case TRANSACTIONS:
                returnObj = allTransactions(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                break;
            case GST_DETAILS:
                returnObj = gstDetails(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                break;
            case GST_SLAB:
                returnObj = gstGstSlab(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                break;

            case GST_DEFAULT_SLAB:
                returnObj = gstDefaultSlab(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                break;
            case UNIT_DEFAULT_ITEM:
                returnObj = getDefaultUnit(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                break;
            case UNIT_ITEMS:
                returnObj = getUnitList(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                break;
            case REFUND_LOG:
                returnObj = getRefundLog(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                break;
            default:
                break;
        }

        return returnObj;
    }

    /**
     * Maps each refund row to a RefundLogSetter, reading the invoice number through COL_TXN_NO.
     * Like every reader here, it returns the list built so far when the query or a row throws, and
     * an empty list when nothing matches. It never returns null.
     */
    private Object getRefundLog(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        ArrayList<RefundLogSetter> list = new ArrayList<>();

        Cursor cur = null;

        try {

            // Readers use the writable connection, which on its first use also creates or upgrades
            // the file. Unlike insertData and deleteRow, the readers never close it.
            SQLiteDatabase db = this.getWritableDatabase();

            cur = db.query(TC.TABLE_REFUND_LOG, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // getCount above zero guards moveToFirst, so the do-while body runs only when a first
            // row exists. This check before the first read is why the loop can be a do-while.
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                do {

                    RefundLogSetter model = new RefundLogSetter();
                    model.setRefundId(cur.getString(cur.getColumnIndex(TC.COL_REFUND_ID)));
                    model.setRefundAmt(cur.getString(cur.getColumnIndex(TC.COL_REFUND_AMT)));
                    model.setRefundComment(cur.getString(cur.getColumnIndex(TC.COL_REFUND_COMMENT)));
                    model.setMerchantReceipt(cur.getString(cur.getColumnIndex(TC.COL_REFUND_MERCHANT_REC)));

                    model.setDiscount(cur.getString(cur.getColumnIndex(TC.COL_REFUND_DISC)));
                    model.setPaymentOption(cur.getString(cur.getColumnIndex(TC.COL_REFUND_MODE)));
                    model.setTime(cur.getString(cur.getColumnIndex(TC.COL_REFUND_TIME_)));
                    model.setInvoiceNo(cur.getString(cur.getColumnIndex(TC.COL_TXN_NO)));

                    list.add(model);


                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    /**
     * Reads only the first row of the cursor, so the caller's selection and orderBy decide which
     * unit is returned. With no rows it returns the placeholder built from false, false and an
     * empty name, and no unit id is set here.
     */
    private Object getDefaultUnit(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

        String name;
        String shortName;
        boolean uStatus;
        boolean qtyPopUp;
        UnitItem model = new UnitItem(false,false,"");

        Cursor cur = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            cur = db.query(TC.TABLE_UNIT_ITEM, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();


                name = cur.getString(cur.getColumnIndex(TC.COL_UNIT_NAME));
                shortName = cur.getString(cur.getColumnIndex(TC.COL_UNIT_SHORT));

                // Flags are stored as 0 or 1, and the == 1 test turns them back into booleans. Any
                // other stored value therefore reads as false.
                uStatus = (cur.getInt(cur.getColumnIndex(TC.COL_UNIT_DEFAULT)) == 1);
                qtyPopUp = (cur.getInt(cur.getColumnIndex(TC.COL_UNIT_QTY_POPUP)) == 1);


                model.setUnitId(cur.getInt(cur.getColumnIndex(TC.COL_UNIT_ID)));
                model.setUnitName(name);
                model.setShortName(shortName);
                model.setDefault(uStatus);
                model.setPopUpQty(qtyPopUp);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return model;
    }

    /**
     * Builds each UnitItem through its constructor from the default flag, popup flag and name,
     * then sets the short name and id. Rows follow orderBy, or SQLite's own order when orderBy is
     * null.
     */
    private Object getUnitList(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        ArrayList<UnitItem> list = new ArrayList<>();
        String name;
        String shortName;
        boolean uStatus;
        boolean qtyPopUp;
        Cursor cur = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            cur = db.query(TC.TABLE_UNIT_ITEM, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                do {

                    uStatus = (cur.getInt(cur.getColumnIndex(TC.COL_UNIT_DEFAULT)) == 1);
                    qtyPopUp = (cur.getInt(cur.getColumnIndex(TC.COL_UNIT_QTY_POPUP)) == 1);

                    name = cur.getString(cur.getColumnIndex(TC.COL_UNIT_NAME));
                    shortName = cur.getString(cur.getColumnIndex(TC.COL_UNIT_SHORT));
                    int unitId = cur.getInt(cur.getColumnIndex(TC.COL_UNIT_ID));

                    UnitItem model = new UnitItem(uStatus, qtyPopUp, name);
                    model.setShortName(shortName);
                    model.setUnitId(unitId);

                    list.add(model);

                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }


    /**
     * Like getDefaultUnit, it reads only the first row. An empty table yields a rate of 0.0 with
     * default false and no slab id set, so the rate alone cannot tell a missing slab from a 0.0
     * slab.
     */
    private Object gstDefaultSlab(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

        boolean defaultStatus;
        double rate;

        GstRateItem model = new GstRateItem(0.0, false);

        Cursor cur = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            cur = db.query(TC.TABLE_GST_SLAB, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                rate = cur.getDouble(cur.getColumnIndex(TC.COL_GST_SLAB_RATE));
                defaultStatus = (cur.getInt(cur.getColumnIndex(TC.COL_GST_SLAB_DEFAULT)) == 1);

                model.setDefaultSlab(defaultStatus);
                model.setRate(rate);
                model.setSlabId(cur.getInt(cur.getColumnIndex(TC.COL_GST_SLAB_ID)));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return model;
    }

    /**
     * Returns every matching slab as a GstRateItem that carries its slab id, in cursor order.
     */
    private Object gstGstSlab(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        ArrayList<GstRateItem> list = new ArrayList<>();
        boolean defaultStatus;
        double rate;

        Cursor cur = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            cur = db.query(TC.TABLE_GST_SLAB, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                do {


                    rate = cur.getDouble(cur.getColumnIndex(TC.COL_GST_SLAB_RATE));
                    defaultStatus = (cur.getInt(cur.getColumnIndex(TC.COL_GST_SLAB_DEFAULT)) == 1);

                    GstRateItem model = new GstRateItem(rate, defaultStatus);
                    model.setSlabId(cur.getInt(cur.getColumnIndex(TC.COL_GST_SLAB_ID)));

                    list.add(model);

                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    /**
     * Walks every row but writes into one GstSetter, so when there are several rows the flags of
     * the last row win. With no rows the GstSetter keeps whatever values its constructor gives.
     */
    private Object gstDetails(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

        boolean gstStatus;
        boolean gstInclusive;

        GstSetter model = new GstSetter();

        Cursor cur = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            cur = db.query(TC.TABLE_GST, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                do {


                    gstStatus = (cur.getInt(cur.getColumnIndex(TC.COL_GST_STATUS)) == 1);
                    gstInclusive = (cur.getInt(cur.getColumnIndex(TC.COL_GST_INC_STATUS)) == 1);

                    model.setGstStatus(gstStatus);
                    model.setInclusiveStatus(gstInclusive);

                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return model;
    }


    /**
     * Maps every column that insertCategoryData writes, plus user_id and company_id. That helper
     * writes neither, so rows it created come back with -1 and null there.
     */
    private Object allCategories(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

        ArrayList<CategorySetter> list = new ArrayList<>();

        Cursor cur = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            cur = db.query(TC.TABLE_CATEGORY, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                do {

                    CategorySetter model = new CategorySetter();
                    model.setCategoryId(cur.getInt(cur.getColumnIndex(TC.COL_CT_ID)));
                    model.setUserId(cur.getInt(cur.getColumnIndex(TC.COL_USER_ID)));
                    model.setCompanyId(cur.getString(cur.getColumnIndex(TC.COL_COMPANY_ID)));
                    model.setCategory_name(cur.getString(cur.getColumnIndex(TC.COL_CT_NAME)));

                    model.setActiveEnabled((cur.getInt(cur.getColumnIndex(TC.COL_CT_ACTIVE)) == 1));
                    model.setPosButtonEnabled((cur.getInt(cur.getColumnIndex(TC.COL_CT_POS)) == 1));
                    model.setSync((cur.getInt(cur.getColumnIndex(TC.COL_CT_IS_SYNC)) == 1));

                    model.setCategory_color(cur.getString(cur.getColumnIndex(TC.COL_CT_COLOR)));
                    model.setCategoryPosition(cur.getInt(cur.getColumnIndex(TC.COL_CT_POSITION)));

                    model.setStatus(cur.getInt(cur.getColumnIndex(TC.COL_CT_STATUS)));

                    list.add(model);

                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }


    /**
     * Each row becomes a CountOfSetter holding the name and size. db_id is not read, so duplicate
     * names come back as separate items.
     */
    private Object allCountOfValues(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

        ArrayList<CountOfSetter> list = new ArrayList<>();
        Cursor cur = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            cur = db.query(TC.TABLE_COUNT_OF, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                do {

                    CountOfSetter model = new CountOfSetter();
                    model.setCountofname(cur.getString(cur.getColumnIndex(TC.COUNT_OF)));
                    model.setSize(cur.getInt(cur.getColumnIndex(TC.SIZE)));

                    list.add(model);

                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    /**
     * product_id is the owning product and addon_id is the product used as its add-on. A GET_ADDON
     * query with selection product_id=? therefore lists one product's add-ons.
     */
    private Object allAddOn(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        ArrayList<AddOnSetter> list = new ArrayList<>();
        Cursor cur = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            cur = db.query(TC.TABLE_PRODUCT_ADDON, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                do {

                    AddOnSetter model = new AddOnSetter();

                    model.setAddOnId(cur.getInt(cur.getColumnIndex(TC.COL_ADDON_ID)));
                    model.setProductId(cur.getInt(cur.getColumnIndex(TC.COL_TR_ID)));
                    model.setAddOnName(cur.getString(cur.getColumnIndex(TC.COL_ADDON_NAME)));


                    list.add(model);

                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }


    /**
     * Reads back every column insertProductData writes, plus user_id, which that helper never
     * sets, so it comes back as -1. The three GST figures come from REAL columns through
     * getDouble, while price and quantity stay strings.
     */
    private Object allProducts(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

        ArrayList<ProductSetter> list = new ArrayList<>();

        Cursor cur = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            cur = db.query(TC.TABLE_PRODUCT, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                do {

                    ProductSetter model = new ProductSetter();


                    model.setUserId(cur.getInt(cur.getColumnIndex(TC.COL_USER_ID)));
                    model.setCategoryId(cur.getInt(cur.getColumnIndex(TC.COL_CT_ID)));
                    model.setProductId(cur.getInt(cur.getColumnIndex(TC.COL_PR_ID)));
                    model.setProduct_name(cur.getString(cur.getColumnIndex(TC.COL_PR_NAME)));

                    model.setDescription(cur.getString(cur.getColumnIndex(TC.COL_PR_DESC)));
                    model.setQuantity(cur.getString(cur.getColumnIndex(TC.COL_PR_QTY)));
                    model.setPrice(cur.getString(cur.getColumnIndex(TC.COL_PR_PRICE)));

                    model.setCategory_name(cur.getString(cur.getColumnIndex(TC.COL_PR_CAT_NAME)));
                    model.setCategoryColor(cur.getString(cur.getColumnIndex(TC.COL_PR_CAT_COLOR)));
                    model.setDragPosition(cur.getInt(cur.getColumnIndex(TC.COL_PR_DRAG_POSITION)));
                    model.setSelfPosition(cur.getInt(cur.getColumnIndex(TC.COL_PR_SELF_POSITION)));


                    model.setMixed((cur.getInt(cur.getColumnIndex(TC.COL_PR_ISMIXED)) == 1));

                    model.setActiveEnabled((cur.getInt(cur.getColumnIndex(TC.COL_PR_ACTIVE)) == 1));
                    model.setPosEnabled((cur.getInt(cur.getColumnIndex(TC.COL_PR_POS)) == 1));
                    model.setSync((cur.getInt(cur.getColumnIndex(TC.COL_PR_IS_SYNC)) == 1));


                    model.setMixed((cur.getInt(cur.getColumnIndex(TC.COL_PR_ISMIXED)) == 1));

                    model.setGstInclusive((cur.getInt(cur.getColumnIndex(TC.COL_PR_INC)) == 1));
                    model.setAddOn((cur.getInt(cur.getColumnIndex(TC.COL_PR_IS_ADDON)) == 1));

                    model.setGstRate(cur.getDouble(cur.getColumnIndex(TC.COL_PR_GST_RATE)));
                    model.setNonGstPrice(cur.getDouble(cur.getColumnIndex(TC.COL_PR_NON_GST_PRICE)));
                    model.setGstPrice(cur.getDouble(cur.getColumnIndex(TC.COL_PR_GST_PRICE)));


                    model.setBarcodeData(cur.getString(cur.getColumnIndex(TC.COL_PR_BARCODE)));
                    model.setImageLink(cur.getString(cur.getColumnIndex(TC.COL_PR_IMAGE_LINK)));

                    model.setDisplayType(cur.getInt(cur.getColumnIndex(TC.COL_PR_DISPLAY_TYPE)));

                    model.setUnitName(cur.getString(cur.getColumnIndex(TC.COL_PR_UNIT_NAME)));
                    model.setStatus(cur.getInt(cur.getColumnIndex(TC.COL_PR_STATUS)));
                    model.setGstId(cur.getInt(cur.getColumnIndex(TC.COL_PR_GST_ID)));
                    model.setUnitId(cur.getInt(cur.getColumnIndex(TC.COL_PR_UNIT_ID)));


                    list.add(model);

                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }


    /**
     * Shared mapper for Invoice_List, AddOn_Invoice_List and Invoice_Tracker. isChild marks the
     * add-on table: only then is group_product_id read and the item flagged as an add-on. This
     * matches insertInvoiceItem, which writes those two columns only when addOn is true.
     */
    private Object allInvoiceItems(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, String table,boolean isChild) {

        ArrayList<TaxInvoiceItemSetter> list = new ArrayList<>();

        Cursor cur = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            cur = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                do {

                    TaxInvoiceItemSetter model = new TaxInvoiceItemSetter();
                    // product_id, the GST parts, non_gst_price and group_item_id are read only
                    // when the table has them; Invoice_Tracker does not.
                    if (cur.getColumnIndex(TC.COL_TR_ID) != -1) {
                        model.setProductId(cur.getInt(cur.getColumnIndex(TC.COL_TR_ID)));
                    }
                    model.setmItemName(cur.getString(cur.getColumnIndex(TC.COL_IL_ITEM_NAME)));
                    // Both name and unit cost go into the current field and the prev field, so the
                    // two start equal for every loaded item.
                    model.setPrevName(cur.getString(cur.getColumnIndex(TC.COL_IL_ITEM_NAME)));
                    model.setTransactionNo(cur.getString(cur.getColumnIndex(TC.COL_IL_TRNS_NO)));

                    model.setmItemDescription(cur.getString(cur.getColumnIndex(TC.COL_IL_ITEM_DESC)));
                    model.setmQuantity(cur.getString(cur.getColumnIndex(TC.COL_IL_QTY)));
                    model.setUnitName(cur.getString(cur.getColumnIndex(TC.COL_IL_UNIT)));

                    model.setEach(cur.getString(cur.getColumnIndex(TC.COL_IL_UNIT_COST)));
                    model.setPrevEach(cur.getString(cur.getColumnIndex(TC.COL_IL_UNIT_COST)));

                    model.setGstEnabled((cur.getInt(cur.getColumnIndex(TC.COL_IL_GST_STATUS)) == 1));
                    model.setmGstTotal(cur.getString(cur.getColumnIndex(TC.COL_IL_GST_TOTAL)));
                    // Only the non-GST price column is checked, but the tracker lacks all three of
                    // these columns, so one check covers them. The REAL price goes back into the
                    // model as a string: 8.7 becomes "8.7". insertInvoiceItem parses that string
                    // on the way in, so the value survives the round trip.
                    if (cur.getColumnIndex(TC.COL_IL_NON_GST_PRICE) != -1) {
                        model.setGstPart(cur.getDouble(cur.getColumnIndex(TC.COL_IL_GST_PART)));
                        model.setGstRate(cur.getDouble(cur.getColumnIndex(TC.COL_IL_GST_RATE)));
                        model.setmUnitCost("" + cur.getDouble(cur.getColumnIndex(TC.COL_IL_NON_GST_PRICE)));
                    }

                    model.setmTotal(cur.getString(cur.getColumnIndex(TC.COL_IL_TOTAL)));


                    model.setCategoryName(cur.getString(cur.getColumnIndex(TC.COL_IL_CAT_NAME)));
                    model.setCategoryColor(cur.getString(cur.getColumnIndex(TC.COL_IL_CAT_COLOR)));
                    if (cur.getColumnIndex(TC.COL_IL_GROUP_ITEM_ID) != -1) {
                        // The group id is read as a long, while the writer puts whatever
                        // getGroupId returns into an INTEGER column.
                        model.setGroupId(cur.getLong(cur.getColumnIndex(TC.COL_IL_GROUP_ITEM_ID)));
                    }
                    if (isChild){
                        model.setGroupProductId(cur.getInt(cur.getColumnIndex(TC.COL_IL_GROUP_PRO_ID)));
                        model.setAddOn(true);
                    }

                    list.add(model);

                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    /**
     * For each transaction row it also loads that sale's invoice lines through getData, which
     * opens a second cursor while the outer one is still open. The numeric fields are parsed from
     * text columns. A failure in any row ends the loop, and the method returns the transactions
     * mapped before that row.
     */
    private Object allTransactions(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {


        ArrayList<TransactionItemSetter> list = new ArrayList<>();


        Cursor cur = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            cur = db.query(TC.TABLE_TRANSACTIONS, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cur != null && cur.getCount() > 0)

            {
                cur.moveToFirst();

                do {


                    TransactionItemSetter model = new TransactionItemSetter();

                    // country_code sits in a text column and is parsed with Integer.parseInt. A
                    // NULL or non-numeric value throws, which ends the read at this row.
                    model.setCountryCode(Integer.parseInt(cur.getString(cur.getColumnIndex(TC.COL_TXN_COUNTRY))));
                    model.setOrderNo(cur.getInt(cur.getColumnIndex(TC.COL_ORDER_NO)));
                    model.setRoundOffAmt(cur.getString(cur.getColumnIndex(TC.COL_TXN_ROUND_VALUE)));
                    model.setTransactionNo(cur.getString(cur.getColumnIndex(TC.COL_TXN_NO)));
                    model.setGatewayRefNo(cur.getString(cur.getColumnIndex(TC.COL_GATEWAY_REF_NO)));
                    model.setPosmateIncrementId(cur.getString(cur.getColumnIndex(TC.COL_POSMATE_INCREMENT_ID)));
                    model.setTransactionMode(cur.getInt(cur.getColumnIndex(TC.COL_TXN_PAY_MODE)));
                    // txn_date holds the model's time and date_time holds its date, which is how
                    // insertTransaction writes them. The setters here use the same crossing, so
                    // each value returns to the field it came from.
                    model.setTime(cur.getString(cur.getColumnIndex(TC.COL_TXN_DATE)));
                    model.setTransactionStatus(cur.getString(cur.getColumnIndex(TC.COL_TXN_MSG)));
                    model.setTransactionDone((cur.getInt(cur.getColumnIndex(TC.COL_TXN_STATUS)) == 1));
                    model.setRefundMode((cur.getInt(cur.getColumnIndex(TC.COL_TXN_MODE)) == 1));
                    model.setSplitPerformed((cur.getInt(cur.getColumnIndex(TC.COL_TXN_SPLIT_STATUS)) == 1));
                    model.setTransactionProcessed((cur.getInt(cur.getColumnIndex(TC.COL_TXN_PROCESSED)) == 1));
                    model.setSynced((cur.getInt(cur.getColumnIndex(TC.COL_TXN_SYNC)) == 1));

                    // These four are text columns. Double.parseDouble("12.5") gives 12.5, while a
                    // NULL throws NullPointerException and ends the read at this row.
                    model.setGst(Double.parseDouble(cur.getString(cur.getColumnIndex(TC.COL_TXN_GST))));
                    model.setExcGst(Double.parseDouble(cur.getString(cur.getColumnIndex(TC.COL_TXN_EXC_GST))));
                    model.setTotalAmount(Double.parseDouble(cur.getString(cur.getColumnIndex(TC.COL_TXN_TOTAL))));
                    model.setPaidAmount(Double.parseDouble(cur.getString(cur.getColumnIndex(TC.COL_TXN_PAID_AMT))));


                    model.setTipAmount(cur.getString(cur.getColumnIndex(TC.COL_TXN_TIP)));
                    model.setEmailBody(cur.getString(cur.getColumnIndex(TC.COL_TXN_CUST_BODY)));
                    model.setReceiptBody(cur.getString(cur.getColumnIndex(TC.COL_TXN_MERCH_BODY)));

                    model.setCurrentPaidAmt(cur.getString(cur.getColumnIndex(TC.COL_TXN_CURRENT_PAID)));
                    model.setCurrentTipAmt(cur.getString(cur.getColumnIndex(TC.COL_TXN_CURRENT_TIP)));

                    model.setCompanyName(cur.getString(cur.getColumnIndex(TC.COL_TXN_COMP_NAME)));
                    model.setCompanyAddr(cur.getString(cur.getColumnIndex(TC.COL_TXN_COMP_ADDR)));
                    model.setCustName(cur.getString(cur.getColumnIndex(TC.COL_TXN_CUST_NAME)));
                    model.setCustAddr(cur.getString(cur.getColumnIndex(TC.COL_TXN_CUST_ADDR)));

                    model.setAcctName(cur.getString(cur.getColumnIndex(TC.COL_TXN_ACCT_NAME)));
                    model.setAcctNo(cur.getString(cur.getColumnIndex(TC.COL_TXN_ACCT_NO)));


                    model.setGstNo(cur.getString(cur.getColumnIndex(TC.COL_TXN_GST_NO)));
                    model.setRefNo(cur.getString(cur.getColumnIndex(TC.COL_TXN_REF_NO)));
                    model.setPosMode((cur.getInt(cur.getColumnIndex(TC.COL_TXN_POS_MODE)) == 1));

                    model.setCompanyLogo(cur.getBlob(cur.getColumnIndex(TC.COL_TXN_COMPANY_LOGO)));
                    model.setDiscountAmt(cur.getDouble(cur.getColumnIndex(TC.COL_TXN_DISCOUNT)));

                    model.setReference(cur.getString(cur.getColumnIndex(TC.COL_TXN_REF_NAME)));
                    model.setChannel(cur.getString(cur.getColumnIndex(TC.COL_TXN_CHANNEL)));

                    model.setChangeAmt(cur.getString(cur.getColumnIndex(TC.COL_TXN_CHANGE_AMT)));
                    model.setTenderAmt(cur.getString(cur.getColumnIndex(TC.COL_TXN_TENDER_AMT)));

                    model.setDate(cur.getString(cur.getColumnIndex(TC.COL_TXN_TIME)));
                    model.setSaveLocaly((cur.getInt(cur.getColumnIndex(TC.COL_TXN_SAVE_LOCALLY)) == 1));
                    model.setTotalOrigional(cur.getDouble(cur.getColumnIndex(TC.COL_TXN_TOTAL_ORIGINAL)));

                    // The literal transaction_no is the same text as COL_IL_TRNS_NO. The number is
                    // passed as a bound argument built by concatenation, so a null transaction
                    // number is matched as the text "null".
                    ArrayList<TaxInvoiceItemSetter> array = (ArrayList<TaxInvoiceItemSetter>) getData(ModelType.INVOICE_ITEM_INSERT, null, "transaction_no=?", new String[]{"" + model.getTransactionNo()}, null, null, null, null);
                    HashMap<Integer, TaxInvoiceItemSetter> map = new HashMap<>();

                    for (TaxInvoiceItemSetter ob : array) {
                        // Each put uses the current map size as its key, so keys are 0, 1, 2 and
                        // so on in the cursor order of the lines. For example, three lines get
                        // keys 0, 1 and 2.
                        map.put(map.size(), ob);
                    }

                    model.setTaxInvoiceHashMap(map);


                    list.add(model);


                } while (cur.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }


    private Object allSplits(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

        ArrayList<SplitSetter> list = new ArrayList<>();
        Cursor cur = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            cur = db.query(TC.TABLE_SPLIT, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                do {
                    SplitSetter model = new SplitSetter();
                    model.setId(cur.getInt(cur.getColumnIndex(TC.COL_SPLIT_ID)));
                    model.setFix((cur.getInt(cur.getColumnIndex(TC.COL_SPLIT_FIX)) == 1));
                    model.setPaid((cur.getInt(cur.getColumnIndex(TC.COL_SPLIT_PAID)) == 1));
                    double amt;
                    // This read has its own try, so a failure sets the amount to 0.00 and the row
                    // is still mapped. In the other readers, one bad value ends the whole loop.
                    try {
                        amt = cur.getDouble(cur.getColumnIndex(TC.COL_SPLIT_AMT));
                    } catch (Exception e) {
                        e.printStackTrace();
                        amt = 0.00;
                    }
                    model.setSplitAmt(amt);
                    try {
                        // tip_amt is text, so it is parsed. A NULL throws NullPointerException and
                        // "abc" throws NumberFormatException; both become 0.00, while "2.50" gives
                        // 2.5.
                        amt = Double.parseDouble(cur.getString(cur.getColumnIndex(TC.COL_SPLIT_TIP)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        amt = 0.00;
                    }
                    model.setTipAmt(amt);
                    model.setTransactionNo(cur.getString(cur.getColumnIndex(TC.COL_SPLIT_TRANSACTION_NO)));
                    model.setRoundOffAmt(cur.getString(cur.getColumnIndex(TC.COL_TXN_ROUND_VALUE)));

                    model.setTransactionMode(cur.getString(cur.getColumnIndex(TC.COL_SPLIT_MODE)));
                    model.setGatewayRefNo(cur.getString(cur.getColumnIndex(TC.COL_GATEWAY_REF_NO)));

                    model.setChannel(cur.getString(cur.getColumnIndex(TC.COL_SPLIT_CHANNEL)));

                    model.setChangeAmt(cur.getString(cur.getColumnIndex(TC.COL_SPLIT_CHANGE_AMT)));
                    model.setTenderAmt(cur.getString(cur.getColumnIndex(TC.COL_SPLIT_TENDER_AMT)));
                    model.setPosmateIncrementId(cur.getString(cur.getColumnIndex(TC.COL_POSMATE_INCREMENT_ID)));


                    list.add(model);

                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    /**
     * Names an operation rather than a table. getData, insertData and deleteRow each handle their
     * own subset, and one value can mean different things in different methods.
     * CATEGORY_DETAILS_WITH_WHERE renames by name in insertData but deletes by id in deleteRow.
     * UNIT_ITEM_UPDATE updates in insertData but deletes in deleteRow.
     */
    public enum ModelType {
        GST_DEFAULT_SLAB,
        GST_SLAB,
        GST_DELETE_SLAB,
        GST_SLAB_UPDATE,
        GST_SLAB_INSERT,
        GST_DETAILS,
        GST_UPDATE,
        CATEGORY_DETAILS,
        CATEGORY_DETAILS_WITH_WHERE,
        SPLIT_EDIT,
        SPLIT_DATA,
        PRODUCT_UPDATE_SELF,
        PRODUCT_DETAILS,
        COUNT_OF,
        PRODUCT_DETAILS_WITH_WHERE,
        INVOICE_ITEM_INSERT,
        INVOICE_TRACKER_INSERT,
        TRANSACTIONS,
        CATEGORY_UPDATE,
        PRODUCT_UPDATE,
        INVOICE_ITEM_UPDATE,
        INVOICE_ITEM_UPDATE_BY_PRIMARY,
        INVOICE_LIST_WITH_WHERE,
        INVOICE_LIST_ALL,
        INVOICE_TRACKER_WITH_WHERE,
        INVOICE_TRACKER,
        SPLIT_WITH_WHERE,
        TRANSACTIONS_UPDATE,
        TRANSACTIONS_WITH_WHERE,
        SPLIT_DELETE_RECORD,

        UNIT_ITEMS,
        UNIT_ITEM_INSERT,
        UNIT_ITEM_UPDATE,
        UNIT_DEFAULT_ITEM,

        REFUND_LOG,

        INSERT_ADDON,
        GET_ADDON,
        DELETE_ADDONS,
        DELETE_ADDONS_FROM_OTHER,
        UPDATE_ADDON,
        UPDATE_ADDON_ID,
        UPDATE_ADDON_PR_ID,
        GET_ADDON_INVOICE,
        DELETE_ADDON_INVOICE,
        DELETE_ADDON_INVOICE_ALL,
        UPDATE_ADDON_INVOICE,
        INSERT_ADDON_INVOICE,
        DELETE_ADDON_INVOICE_GROUPWISE
    }

    /**
     * Builds a WHERE clause from fields of the given model and deletes every matching row. The
     * model must be of the class the chosen case casts to. The result is true once delete
     * completes with any count other than -1, which includes zero matched rows. The connection is
     * closed before returning.
     */
    public boolean deleteRow(Object model, ModelType modelType) {
        String table = "";
        boolean status = false;
        String where = "";
        String[] whereArgs = null;

        SQLiteDatabase database = this.getWritableDatabase();

        switch (modelType) {
            case UNIT_ITEM_UPDATE:
                // Here UNIT_ITEM_UPDATE means delete: every unit row with this id is removed.
                UnitItem termModel = (UnitItem) model;
                where = TC.COL_UNIT_ID + "=?";

                whereArgs = new String[]{String.valueOf(termModel.getUnitId())};
                table = TC.TABLE_UNIT_ITEM;
                break;

            case CATEGORY_DETAILS_WITH_WHERE:
                CategorySetter event1 = (CategorySetter) model;
                where = TC.COL_CT_ID + "=?";
                // The category is matched by id here, whereas the CATEGORY_DETAILS_WITH_WHERE
                // update in insertData matches by name. Products in this category are not touched.
                whereArgs = new String[]{String.valueOf("" + event1.getCategoryId())};
                table = TC.TABLE_CATEGORY;
                break;
            case PRODUCT_DETAILS_WITH_WHERE:
                ProductSetter event2 = (ProductSetter) model;
                where = TC.COL_PR_ID + "=?";
                whereArgs = new String[]{String.valueOf("" + event2.getProductId())};
                table = TC.TABLE_PRODUCT;
                break;

            case INVOICE_LIST_WITH_WHERE:
                TaxInvoiceItemSetter event3 = (TaxInvoiceItemSetter) model;
                where = TC.COL_IL_TRNS_NO + "=? AND " + TC.COL_IL_GROUP_ITEM_ID + "=?";
                whereArgs = new String[]{String.valueOf("" + event3.getTransactionNo()), String.valueOf("" + event3.getGroupId())};
                table = TC.TABLE_INVOICE_LIST;
                break;

            case DELETE_ADDON_INVOICE:
                TaxInvoiceItemSetter setter2 = (TaxInvoiceItemSetter) model;
                where = TC.COL_IL_TRNS_NO + "=? AND "+TC.COL_IL_GROUP_ITEM_ID+"=? AND "+TC.COL_TR_ID+"=?";
                whereArgs = new String[]{String.valueOf("" + setter2.getTransactionNo()),String.valueOf("" + setter2.getGroupId()),String.valueOf("" + setter2.getProductId())};
                table = TC.TABLE_ADDON_INVOICE_LIST;
                break;

            case DELETE_ADDON_INVOICE_GROUPWISE:
                TaxInvoiceItemSetter setter1 = (TaxInvoiceItemSetter) model;
                where = TC.COL_IL_TRNS_NO + "=? AND "+TC.COL_IL_GROUP_ITEM_ID+"=?";
                whereArgs = new String[]{String.valueOf("" + setter1.getTransactionNo()),String.valueOf("" + setter1.getGroupId())};
                table = TC.TABLE_ADDON_INVOICE_LIST;
                break;

            case INVOICE_LIST_ALL:
                TaxInvoiceItemSetter event4 = (TaxInvoiceItemSetter) model;
                where = TC.COL_IL_TRNS_NO + "=?";
                whereArgs = new String[]{String.valueOf("" + event4.getTransactionNo())};
                table = TC.TABLE_INVOICE_LIST;
                break;

            case DELETE_ADDON_INVOICE_ALL:
                TaxInvoiceItemSetter setter = (TaxInvoiceItemSetter) model;
                where = TC.COL_IL_TRNS_NO + "=?";
                whereArgs = new String[]{String.valueOf("" + setter.getTransactionNo())};
                table = TC.TABLE_ADDON_INVOICE_LIST;
                break;

            case DELETE_ADDONS:
                ProductSetter prdSetter = (ProductSetter) model;
                where = TC.COL_TR_ID + "=?";
                whereArgs = new String[]{String.valueOf("" + prdSetter.getProductId())};
                table = TC.TABLE_PRODUCT_ADDON;
                break;
            case DELETE_ADDONS_FROM_OTHER:
                ProductSetter prdSetter1 = (ProductSetter) model;
                where = TC.COL_ADDON_ID + "=?";
                whereArgs = new String[]{String.valueOf("" + prdSetter1.getProductId())};
                table = TC.TABLE_PRODUCT_ADDON;
                break;

            case INVOICE_TRACKER_WITH_WHERE:
                TaxInvoiceItemSetter event5 = (TaxInvoiceItemSetter) model;
                where = TC.COL_IL_ITEM_NAME + "=?";
                whereArgs = new String[]{String.valueOf("" + event5.getmItemName())};
                table = TC.TABLE_INVOICE_TRACKER;
                break;
            case SPLIT_WITH_WHERE:
                SplitSetter event6 = (SplitSetter) model;
                where = TC.COL_SPLIT_ID + "=? AND " + TC.COL_SPLIT_TRANSACTION_NO + "=?";
                whereArgs = new String[]{String.valueOf("" + event6.getId()), String.valueOf("" + event6.getTransactionNo())};
                table = TC.TABLE_SPLIT;
                break;
            case SPLIT_DELETE_RECORD:
                SplitSetter event8 = (SplitSetter) model;
                where = TC.COL_SPLIT_TRANSACTION_NO + "=?";
                whereArgs = new String[]{String.valueOf("" + event8.getTransactionNo())};
                table = TC.TABLE_SPLIT;
                break;
            case TRANSACTIONS_WITH_WHERE:
                TransactionItemSetter event7 = (TransactionItemSetter) model;
                where = TC.COL_TXN_NO + "=?";
                whereArgs = new String[]{String.valueOf("" + event7.getTransactionNo())};
                table = TC.TABLE_TRANSACTIONS;
                break;

            case GST_DELETE_SLAB:
                GstRateItem slab = (GstRateItem) model;
                where = TC.COL_GST_SLAB_ID + "=?";
                whereArgs = new String[]{String.valueOf("" + slab.getSlabId())};
                table = TC.TABLE_GST_SLAB;
                break;


            default:
                break;
        }

        try {
            // Only delete runs inside the try. The casts in the switch above run before it, so a
            // model of the wrong class throws ClassCastException to the caller.
            long newRowId = database.delete(table,
                    where,
                    whereArgs);

            status = true;
            if (newRowId == -1) {
                status = false;
                Log.v("Error---->", "No data deleted");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The connection closes whether or not delete threw. The next getWritableDatabase call
            // from any method opens it again.
            database.close();
        }

        return status;
    }

    public void deleteTableData(String name) {
        SQLiteDatabase database = this.getWritableDatabase();

        // A null WHERE clause removes every row but keeps the table and its columns.
        database.delete(name, null, null);
        int purge = 0;
        switch (name) {
            case TC.TABLE_CATEGORY:
                purge = 0;
                break;
            case TC.TABLE_PRODUCT:
                purge = 1;
                break;
            case TC.TABLE_TRANSACTIONS:
                purge = 2;
                break;
            case TC.TABLE_INVOICE_LIST:
                purge = 3;
                break;
            default:
                purge = -1;
                break;
        }
    }

    public int getRowCount(String tableName) {
        int returnVal = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cur = null;
        // Counts rows by fetching every column of every row and taking the cursor count. Unlike
        // insertData and deleteRow, it leaves the connection open.
        cur = database.query(tableName,
                null,
                null,
                null,
                null,
                null,
                null,
                null);

        if (cur != null) {
            returnVal = cur.getCount();
            cur.close();
        }

        return returnVal;
    }

    /**
     * Each case fills the ContentValues and sets tableName; edit cases also set whereClause and
     * whereArgs. The try block then updates for cases that set updateStatus to "edit" and inserts
     * for all others. The result is an updated row count for edits and a rowid or -1 for inserts,
     * and the fallback branches below may replace it. The switch runs before the try, so a wrong
     * model class or a failed parse in a helper throws to the caller.
     */
    public long insertData(Object model, ModelType modelType) {
        SQLiteDatabase database = this.getWritableDatabase();

        long value = 0;
        String whereClause = "";
        String[] whereArgs = null;

        String tableName = "";
        String updateStatus = "";

        ContentValues contentValues = new ContentValues();

        switch (modelType) {
            case CATEGORY_DETAILS:
                updateStatus = "";
                CategorySetter event = (CategorySetter) model;
                insertCategoryData(contentValues, event);
                tableName = TC.TABLE_CATEGORY;
                break;

            case CATEGORY_UPDATE:
                // Updates the category whose id matches, rewriting every column insertCategoryData
                // fills, including the id with the same value. CATEGORY_UPDATE has no insert
                // fallback, so an unknown id leaves the table unchanged and returns 0.
                updateStatus = "edit";
                CategorySetter categorySetter = (CategorySetter) model;
                whereClause = TC.COL_CT_ID + "=?";
                whereArgs = new String[]{String.valueOf("" + categorySetter.getCategoryId())};
                insertCategoryData(contentValues, categorySetter);
                tableName = TC.TABLE_CATEGORY;
                break;

            case CATEGORY_DETAILS_WITH_WHERE:
                // Updates a category matched by name, not id, and first moves its products along.
                // For example, a name passed as "Drinks<marker>Beverages" sets cat_name to
                // "Beverages" on products that had "Drinks", then updates the category row whose
                // ct_name is "Drinks". Without a marker, the name is both the match and the new
                // value.
                updateStatus = "edit";
                CategorySetter event1 = (CategorySetter) model;
                String selectedCategoryNameForSearch;
                String[] name;
                // the name may carry "<old name><marker><new name>" when the category is renamed
                if (event1.getCategory_name().contains(ConstantValue.CONSTANT_RECOGNITION_CHARACTER)) {
                    // String.split takes a regular expression. name[0] is the old name and name[1]
                    // the new one. The model is changed in place, so the caller's object carries
                    // the new name afterwards.
                    name = event1.getCategory_name().split(ConstantValue.CONSTANT_RECOGNITION_CHARACTER);
                    event1.setCategory_name(name[1]);//sets name for database
                    whereArgs = new String[]{String.valueOf("" + name[0])};
                    selectedCategoryNameForSearch = name[0];
                } else {
                    whereArgs = new String[]{String.valueOf("" + event1.getCategory_name())};
                    selectedCategoryNameForSearch = "" + event1.getCategory_name();
                }


                // The products are found by the old name in whereArgs[0] before any product row is
                // changed.
                ArrayList<ProductSetter> list = (ArrayList<ProductSetter>) getData(ModelType.PRODUCT_DETAILS, null, TC.COL_PR_CAT_NAME + "=?", whereArgs, null, null, null, null);
                if (list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ProductSetter prSetter = list.get(i);
                        prSetter.setCategory_name(event1.getCategory_name());

                        whereClause = TC.COL_PR_CAT_NAME + "=? AND " + TC.COL_PR_NAME + "=?";
                        // whereArgs[0] is read from the previous array before the new one is
                        // built, so it keeps the old category name on every pass. The product name
                        // narrows each update to one product.
                        whereArgs = new String[]{whereArgs[0], list.get(i).getProduct_name()};
                        // insertProductData puts the same keys every time, so reusing
                        // contentValues across passes leaves nothing from the previous product.
                        // Each product is written back with its loaded fields, changed only in
                        // cat_name.
                        this.insertProductData(contentValues, prSetter);
                        tableName = TC.TABLE_PRODUCT;
                        int val = database.update(tableName,
                                contentValues,
                                whereClause,
                                whereArgs);

                        Log.v("Fetched Data", "" + val);
                    }
                }

                whereArgs = new String[]{selectedCategoryNameForSearch};
                whereClause = TC.COL_CT_NAME + "=?";
                // Clearing is needed because contentValues still holds product columns, such as
                // price and name, that the category table lacks. The category update would fail on
                // them.
                contentValues.clear();
                insertCategoryData(contentValues, event1);
                tableName = TC.TABLE_CATEGORY;
                break;

            case PRODUCT_DETAILS:
                updateStatus = "";
                ProductSetter productSetter = (ProductSetter) model;
                insertProductData(contentValues, productSetter);
                tableName = TC.TABLE_PRODUCT;
                break;
            case PRODUCT_UPDATE_SELF:
                updateStatus = "edit";
                ProductSetter prSetter = (ProductSetter) model;
                // Writes only self_position, matched by product name. Every product sharing that
                // name gets the same position, and no insert follows when the name is unknown.
                whereClause = TC.COL_PR_NAME + "=?";
                whereArgs = new String[]{String.valueOf("" + prSetter.getProduct_name())};
                this.insertProductSelfPosition(contentValues, prSetter);

                tableName = TC.TABLE_PRODUCT;
                break;

            case PRODUCT_UPDATE:
                updateStatus = "edit";
                ProductSetter dragSetter = (ProductSetter) model;
                // Same shape as PRODUCT_UPDATE_SELF but for the drag position column, named
                // position.
                whereClause = TC.COL_PR_NAME + "=?";
                whereArgs = new String[]{String.valueOf("" + dragSetter.getProduct_name())};
                this.insertProductDragPosition(contentValues, dragSetter);

                tableName = TC.TABLE_PRODUCT;
                break;

            case PRODUCT_DETAILS_WITH_WHERE:
                updateStatus = "edit";
                ProductSetter productSetter1 = (ProductSetter) model;
                // Both branches match by product id. The marker only changes which name is stored,
                // the part after it. When no row has the id, the fallback below inserts the
                // product.
                whereClause = TC.COL_PR_ID + "=?";
                if (productSetter1.getProduct_name().contains(ConstantValue.CONSTANT_RECOGNITION_CHARACTER)) {

                    name = productSetter1.getProduct_name().split(ConstantValue.CONSTANT_RECOGNITION_CHARACTER);

                    productSetter1.setProduct_name(name[1]);
                    whereArgs = new String[]{String.valueOf("" + productSetter1.getProductId())};

                } else {
                    whereArgs = new String[]{String.valueOf("" + productSetter1.getProductId())};
                }

                this.insertProductData(contentValues, productSetter1);
                tableName = TC.TABLE_PRODUCT;
                break;

            case COUNT_OF:
                updateStatus = "";
                CountOfSetter countOfSetter = (CountOfSetter) model;

                // Always inserts. db_id is autoincremented, so there is no conflict to fall back
                // on, and duplicate names are kept.
                insertCountOfAll(contentValues, countOfSetter);
                tableName = TC.TABLE_COUNT_OF;
                break;

            case INVOICE_ITEM_INSERT:
                updateStatus = "";
                TaxInvoiceItemSetter itemSetter = (TaxInvoiceItemSetter) model;
                // A plain insert into Invoice_List. primery_id is left out, so SQLite assigns the
                // next one.
                insertInvoiceItem(contentValues, itemSetter,false);
                tableName = TC.TABLE_INVOICE_LIST;
                break;
            case INSERT_ADDON_INVOICE:
                updateStatus = "";
                TaxInvoiceItemSetter addOnItemSetter = (TaxInvoiceItemSetter) model;
                // addOn true adds group_product_id and is_addon. is_addon is NOT NULL, so
                // AddOn_Invoice_List rows must come through this path or UPDATE_ADDON_INVOICE.
                insertInvoiceItem(contentValues, addOnItemSetter,true);
                tableName = TC.TABLE_ADDON_INVOICE_LIST;
                break;

            case INVOICE_TRACKER_INSERT:
                updateStatus = "";
                TaxInvoiceItemSetter trackerItemSetter = (TaxInvoiceItemSetter) model;
                insertInvoiceItem(contentValues, trackerItemSetter,false);
                // The removed keys are exactly the columns the tracker table lacks. SQLite rejects
                // an insert that names an unknown column, so leaving any of them in would make the
                // insert fail.
                contentValues.remove(TC.COL_TR_ID);
                contentValues.remove(TC.COL_IL_GST_PART);
                contentValues.remove(TC.COL_IL_GST_RATE);
                contentValues.remove(TC.COL_IL_NON_GST_PRICE);
                contentValues.remove(TC.COL_IL_GROUP_ITEM_ID);
                tableName = TC.TABLE_INVOICE_TRACKER;
                break;

            case INVOICE_ITEM_UPDATE:
                updateStatus = "edit";
                TaxInvoiceItemSetter groupItemSetter = (TaxInvoiceItemSetter) model;
                // Acts as an upsert of one line group: the update matches transaction_no and
                // group_item_id, and if nothing matched, the fallback inserts a line with these
                // values.
                whereClause = TC.COL_IL_TRNS_NO + "=? AND " + TC.COL_IL_GROUP_ITEM_ID + "=?";
                whereArgs = new String[]{String.valueOf("" + groupItemSetter.getTransactionNo()), String.valueOf("" + groupItemSetter.getGroupId())};
                insertInvoiceItem(contentValues, groupItemSetter,false);
                tableName = TC.TABLE_INVOICE_LIST;
                break;

            case INVOICE_ITEM_UPDATE_BY_PRIMARY:
                updateStatus = "edit";
                TaxInvoiceItemSetter primaryItemSetter = (TaxInvoiceItemSetter) model;
                // getGroupId supplies the value compared with primery_id, so for this case the
                // model's group id field must hold the row's primary id. There is no insert
                // fallback.
                whereClause = TC.COL_IL_TRNS_NO + "=? AND " + TC.COL_PRIMERY_ID + "=?";
                whereArgs = new String[]{String.valueOf("" + primaryItemSetter.getTransactionNo()), String.valueOf("" + primaryItemSetter.getGroupId())};
                insertInvoiceItem(contentValues, primaryItemSetter,false);
                tableName = TC.TABLE_INVOICE_LIST;
                break;

            case TRANSACTIONS:
                updateStatus = "";
                TransactionItemSetter transactionItemSetter = (TransactionItemSetter) model;
                // A plain insert. A second sale with the same transaction number adds another row,
                // because the column is not unique.
                insertTransaction(contentValues, transactionItemSetter);

                tableName = TC.TABLE_TRANSACTIONS;
                database = this.getWritableDatabase();
                database.isOpen();

                break;

            case TRANSACTIONS_UPDATE:
                updateStatus = "edit";
                TransactionItemSetter transactionItemSetter1 = (TransactionItemSetter) model;
                // Acts as an upsert by transaction number. Saving number 1001 twice through this
                // case updates the first row the second time instead of adding another.
                whereClause = TC.COL_TXN_NO + "=?";
                whereArgs = new String[]{String.valueOf("" + transactionItemSetter1.getTransactionNo())};
                insertTransaction(contentValues, transactionItemSetter1);
                tableName = TC.TABLE_TRANSACTIONS;
                break;

            case SPLIT_DATA:
                updateStatus = "";
                SplitSetter split = (SplitSetter) model;
                insertSplitData(contentValues, split);
                tableName = TC.TABLE_SPLIT;

                break;

            case GST_SLAB_INSERT:
                updateStatus = "";
                GstRateItem gst = (GstRateItem) model;
                // A plain insert. slab_id is not unique, so inserting an existing id adds a second
                // row, and GST_SLAB_UPDATE would then change both.
                contentValues.put(TC.COL_GST_SLAB_RATE, gst.getRate());
                contentValues.put(TC.COL_GST_SLAB_ID, gst.getSlabId());
                contentValues.put(TC.COL_GST_SLAB_DEFAULT, gst.isDefaultSlab() ? 1 : 0);
                tableName = TC.TABLE_GST_SLAB;
                break;
            case GST_UPDATE:
                updateStatus = "edit";
                // A null whereClause makes the update touch every row of GST. On an empty table
                // the count is 0 and the fallback inserts the first row, so when only this path
                // writes GST, the table never holds more than one row.
                whereClause = null;
                GstSetter gstSetter1 = (GstSetter) model;
                contentValues.put(TC.COL_GST_STATUS, gstSetter1.isGstStatus() ? 1 : 0);
                contentValues.put(TC.COL_GST_INC_STATUS, gstSetter1.isInclusiveStatus() ? 1 : 0);
                tableName = TC.TABLE_GST;
                break;
            case GST_SLAB_UPDATE:
                updateStatus = "edit";
                GstRateItem ob = (GstRateItem) model;
                // Updates every slab with this id. There is no insert fallback, so an unknown id
                // changes nothing and returns 0.
                whereClause = TC.COL_GST_SLAB_ID + "=?";
                whereArgs = new String[]{String.valueOf("" + ob.getSlabId())};
                contentValues.put(TC.COL_GST_SLAB_RATE, ob.getRate());
                contentValues.put(TC.COL_GST_SLAB_ID, ob.getSlabId());
                contentValues.put(TC.COL_GST_SLAB_DEFAULT, ob.isDefaultSlab() ? 1 : 0);
                tableName = TC.TABLE_GST_SLAB;
                break;

            case SPLIT_EDIT:
                updateStatus = "edit";
                SplitSetter splitSetter = (SplitSetter) model;
                // Acts as an upsert of one split share matched by transaction number and share id.
                // A share that does not exist yet is inserted by the fallback.
                whereClause = TC.COL_SPLIT_TRANSACTION_NO + "=? AND " + TC.COL_SPLIT_ID + "=?";
                whereArgs = new String[]{String.valueOf("" + splitSetter.getTransactionNo()), String.valueOf("" + splitSetter.getId())};
                insertSplitData(contentValues, splitSetter);
                tableName = TC.TABLE_SPLIT;
                break;


            case UNIT_ITEM_UPDATE:
                updateStatus = "edit";
                UnitItem unitItem1 = (UnitItem) model;
                // Rewrites every unit row carrying this id, including the id itself with the same
                // value. There is no insert fallback.
                whereClause = TC.COL_UNIT_ID + "=?";
                whereArgs = new String[]{String.valueOf("" + unitItem1.getUnitId())};
                contentValues.put(TC.COL_UNIT_ID, unitItem1.getUnitId());
                contentValues.put(TC.COL_UNIT_NAME, unitItem1.getUnitName());
                contentValues.put(TC.COL_UNIT_SHORT, unitItem1.getShortName());
                contentValues.put(TC.COL_UNIT_QTY_POPUP, unitItem1.isPopUpQty() ? 1 : 0);
                contentValues.put(TC.COL_UNIT_DEFAULT, unitItem1.isDefault() ? 1 : 0);

                tableName = TC.TABLE_UNIT_ITEM;
                break;

            case UNIT_ITEM_INSERT:
                updateStatus = "";
                UnitItem unitItem = (UnitItem) model;

                // A plain insert. Both flags are written as 0 or 1 to satisfy the CHECK on each.
                contentValues.put(TC.COL_UNIT_DEFAULT, unitItem.isDefault() ? 1 : 0);
                contentValues.put(TC.COL_UNIT_QTY_POPUP, unitItem.isPopUpQty() ? 1 : 0);
                contentValues.put(TC.COL_UNIT_NAME, unitItem.getUnitName());
                contentValues.put(TC.COL_UNIT_SHORT, unitItem.getShortName());
                contentValues.put(TC.COL_UNIT_ID, unitItem.getUnitId());

                tableName = TC.TABLE_UNIT_ITEM;

                break;

            case REFUND_LOG:
                updateStatus = "";
                RefundLogSetter refundLogSetter = (RefundLogSetter) model;
                // Always appends, so several refunds for one sale accumulate, and a getRefundLog
                // query on that transaction_no returns all of them.
                contentValues.put(TC.COL_REFUND_ID, refundLogSetter.getRefundId());
                contentValues.put(TC.COL_REFUND_AMT, refundLogSetter.getRefundAmt());
                contentValues.put(TC.COL_REFUND_COMMENT, refundLogSetter.getRefundComment());
                contentValues.put(TC.COL_REFUND_MERCHANT_REC, refundLogSetter.getMerchantReceipt());
                contentValues.put(TC.COL_REFUND_DISC, refundLogSetter.getDiscount());
                contentValues.put(TC.COL_REFUND_TIME_, refundLogSetter.getTime());
                contentValues.put(TC.COL_TXN_NO, refundLogSetter.getInvoiceNo());
                contentValues.put(TC.COL_REFUND_MODE, refundLogSetter.getPaymentOption());
                tableName = TC.TABLE_REFUND_LOG;
                break;


            case INSERT_ADDON:
                updateStatus = "edit";
                AddOnSetter addOnSetter = (AddOnSetter) model;

                // Acts as an upsert on the product_id and addon_id pair. A link that already
                // exists only gets its name refreshed, so calling this twice for the same pair
                // leaves one row.
                whereClause = TC.COL_TR_ID + "=? AND "+TC.COL_ADDON_ID+"=?";
                whereArgs = new String[]{String.valueOf("" + addOnSetter.getProductId()), String.valueOf("" + addOnSetter.getAddOnId())};

                insertAddOnData(contentValues, addOnSetter);

                tableName = TC.TABLE_PRODUCT_ADDON;
                break;

            case UPDATE_ADDON:
                updateStatus = "edit";
                AddOnSetter addOnSetter1 = (AddOnSetter) model;

                // Writes product_id back into the rows already matched on that same value, so the
                // rows' content does not change. The count of matched rows is returned.
                whereClause = TC.COL_TR_ID + "=?";
                whereArgs = new String[]{String.valueOf("" + addOnSetter1.getProductId())};

                contentValues.put(TC.COL_TR_ID, addOnSetter1.getProductId());

                tableName = TC.TABLE_PRODUCT_ADDON;
                break;

            case UPDATE_ADDON_ID:
                updateStatus = "edit";
                // Reads the map as one entry: the key is the old add-on id and the value the new
                // one. Only the first key the iterator gives is used. For example, {"12": "40"}
                // changes addon_id 12 to 40 in every link. An empty map makes next() throw, and a
                // non-numeric value makes parseInt throw, both before the try block.
                HashMap<String, String> map = (HashMap<String, String>) model;

                whereClause = TC.COL_ADDON_ID + "=?";

                Set<String> id1 = map.keySet();
                String prID1 = id1.iterator().next();
                whereArgs = new String[]{String.valueOf("" + prID1)};

                contentValues.put(TC.COL_ADDON_ID, Integer.parseInt(map.get(prID1)));

                tableName = TC.TABLE_PRODUCT_ADDON;
                break;
            case UPDATE_ADDON_PR_ID:
                updateStatus = "edit";
                // Same shape as UPDATE_ADDON_ID, but for the owning product. {"7": "9"} moves
                // every link of product 7 to product 9.
                HashMap<String, String> map1 = (HashMap<String, String>) model;

                whereClause = TC.COL_TR_ID+ "=?";

                Set<String> id2 = map1.keySet();
                String prID2 = id2.iterator().next();

                whereArgs = new String[]{String.valueOf("" + prID2)};
                contentValues.put(TC.COL_TR_ID, Integer.parseInt(map1.get(prID2)));

                tableName = TC.TABLE_PRODUCT_ADDON;
                break;


            case UPDATE_ADDON_INVOICE:
                updateStatus = "edit";
                TaxInvoiceItemSetter setter6 = (TaxInvoiceItemSetter) model;

                // Updates one add-on line identified by sale, group and product. There is no
                // insert fallback, so new add-on lines must go through INSERT_ADDON_INVOICE.
                whereClause = TC.COL_IL_TRNS_NO + "=? AND "+TC.COL_IL_GROUP_ITEM_ID+"=? AND "+TC.COL_TR_ID+"=?";
                whereArgs = new String[]{String.valueOf("" + setter6.getTransactionNo()), String.valueOf("" + setter6.getGroupId()),String.valueOf("" + setter6.getProductId())};
                insertInvoiceItem(contentValues, setter6,true);

                tableName = TC.TABLE_ADDON_INVOICE_LIST;
                break;


            default:
                break;
        }
        try {

            // Only the exact value "edit", in any letter case, selects the update path. Every case
            // that leaves updateStatus empty inserts, and so does the default branch.
            if (updateStatus.equalsIgnoreCase("edit")) {

                value = database.update(tableName, contentValues, whereClause, whereArgs);
                Log.v("Fetched Data", value + "");

                // some edits fall back to inserting when no row matched
                if (value == 0) {
                    // The fallback inserts the same ContentValues, so the listed cases act as
                    // upserts keyed by their WHERE columns. Every other edit case returns 0 when
                    // nothing matched.
                    if (modelType == ModelType.GST_UPDATE) {
                        value = database.insert(tableName, null, contentValues);
                        Log.v("Fetched Data", value + "");
                    } else if (modelType == ModelType.PRODUCT_DETAILS_WITH_WHERE) {
                        value = database.insert(tableName, null, contentValues);
                        Log.v("Fetched Data", value + "");
                    } else if (modelType == ModelType.TRANSACTIONS_UPDATE) {
                        value = database.insert(tableName, null, contentValues);
                        Log.v("Fetched Data", value + "");
                    } else if (modelType == ModelType.INVOICE_ITEM_UPDATE) {
                        value = database.insert(tableName, null, contentValues);
                        Log.v("Fetched Data", value + "");
                    } else if (modelType == ModelType.SPLIT_EDIT) {
                        value = database.insert(tableName, null, contentValues);
                        Log.v("Fetched Data", value + "");
                    }
                    else if (modelType == ModelType.INSERT_ADDON) {
                        value = database.insert(tableName, null, contentValues);
                    }
                }

            } else {
                // insert returns the new rowid, or -1 when SQLite rejects the row, for example
                // because of a duplicate category_id. The update that follows then reuses
                // whereClause and whereArgs exactly as the case left them.
                value = database.insert(tableName, null, contentValues);
                if (value == -1) {
                    value = database.update(tableName, contentValues, whereClause, whereArgs);
                    Log.v("Fetched Data", value + "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The connection closes on every path that reaches the try, including when update or
            // insert threw.
            database.close();
            contentValues.clear();
        }
        return value;
    }

    /**
     * Acts as an upsert by product name, matching the old name when the marker is present. For
     * example, "Tea<marker>Green Tea" renames the row named Tea. It returns true when the update
     * changed a row or the insert produced a rowid. Unlike insertData, it leaves the connection
     * open.
     */
    public boolean insertProduct(ProductSetter productSetter) {
        String tableName = TC.TABLE_PRODUCT;
        String whereClause = TC.COL_PR_NAME + "=?";
        boolean value = false;
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        String[] whereArgs;
        String[] name;

        if (productSetter.getProduct_name().contains(ConstantValue.CONSTANT_RECOGNITION_CHARACTER)) {

            name = productSetter.getProduct_name().split(ConstantValue.CONSTANT_RECOGNITION_CHARACTER);
            productSetter.setProduct_name(name[1]);
            whereArgs = new String[]{String.valueOf("" + name[0])};

        } else {
            whereArgs = new String[]{String.valueOf("" + productSetter.getProduct_name())};
        }

        this.insertProductData(contentValues, productSetter);

        if (database.update(tableName,
                contentValues,
                whereClause,
                whereArgs) == 0) {
            long newRowId;
            newRowId = database.insert(tableName,
                    null,
                    contentValues);
            if (newRowId != -1)
                value = true;
        } else {
            value = true;
        }
        return value;
    }

    /**
     * Fills every split column, including both 0/1 flags, so a new share passes the NOT NULL
     * CHECKs. The tip goes into the text column tip_amt, and allSplits parses it back.
     */
    private void insertSplitData(ContentValues contentValues, SplitSetter split) {

        contentValues.put(TC.COL_SPLIT_ID, split.getId());
        contentValues.put(TC.COL_SPLIT_FIX, split.isFix() ? 1 : 0);
        contentValues.put(TC.COL_SPLIT_PAID, split.isPaid() ? 1 : 0);

        contentValues.put(TC.COL_SPLIT_TRANSACTION_NO, split.getTransactionNo());

        contentValues.put(TC.COL_TXN_ROUND_VALUE, split.getRoundOffAmt());

        contentValues.put(TC.COL_SPLIT_AMT, split.getSplitAmt());
        contentValues.put(TC.COL_SPLIT_TIP, split.getTipAmt());

        contentValues.put(TC.COL_SPLIT_MODE, split.getTransactionMode());
        contentValues.put(TC.COL_GATEWAY_REF_NO, split.getGatewayRefNo());
        contentValues.put(TC.COL_POSMATE_INCREMENT_ID, split.getPosmateIncrementId());

        contentValues.put(TC.COL_SPLIT_CHANNEL, split.getChannel());

        contentValues.put(TC.COL_SPLIT_CHANGE_AMT, split.getChangeAmt());
        contentValues.put(TC.COL_SPLIT_TENDER_AMT, split.getTenderAmt());
    }

    /**
     * Also writes the id. On CATEGORY_UPDATE this sets the column to the value it was matched by.
     * On CATEGORY_DETAILS_WITH_WHERE the row found by name takes the model's id.
     */
    void insertCategoryData(ContentValues contentValues, CategorySetter model) {

        contentValues.put(TC.COL_CT_ID, model.getCategoryId());
        contentValues.put(TC.COL_CT_NAME, model.getCategory_name());
        contentValues.put(TC.COL_CT_COLOR, model.getCategory_color());
        contentValues.put(TC.COL_CT_ACTIVE, model.isActiveEnabled() ? 1 : 0);
        contentValues.put(TC.COL_CT_POS, model.isPosButtonEnabled() ? 1 : 0);
        contentValues.put(TC.COL_CT_POSITION, model.getCategoryPosition());
        contentValues.put(TC.COL_CT_IS_SYNC, model.isSync() ? 1 : 0);

        contentValues.put(TC.COL_CT_STATUS, model.getStatus());
    }

    /**
     * Writes every product column except user_id and company_id. Because it includes product_id,
     * the rename loop rewrites each product's id with the value allProducts loaded, which is the
     * same value.
     */
    void insertProductData(ContentValues contentValues, ProductSetter model) {

        contentValues.put(TC.COL_PR_ID, model.getProductId());
        contentValues.put(TC.COL_CT_ID, model.getCategoryId());
        contentValues.put(TC.COL_PR_NAME, model.getProduct_name());
        contentValues.put(TC.COL_PR_DESC, model.getDescription());
        contentValues.put(TC.COL_PR_QTY, model.getQuantity());
        contentValues.put(TC.COL_PR_PRICE, model.getPrice());
        contentValues.put(TC.COL_PR_CAT_NAME, model.getCategory_name());
        contentValues.put(TC.COL_PR_CAT_COLOR, model.getCategoryColor());

        contentValues.put(TC.COL_PR_ACTIVE, model.isActiveEnabled() ? 1 : 0);
        contentValues.put(TC.COL_PR_POS, model.isPosEnabled() ? 1 : 0);
        contentValues.put(TC.COL_PR_IS_SYNC, model.isSync() ? 1 : 0);
        contentValues.put(TC.COL_PR_ISMIXED, model.isMixed() ? 1 : 0);
        contentValues.put(TC.COL_PR_DRAG_POSITION, model.getDragPosition());
        contentValues.put(TC.COL_PR_SELF_POSITION, model.getSelfPosition());
        contentValues.put(TC.COL_PR_INC, model.isGstInclusive() ? 1 : 0);

        contentValues.put(TC.COL_PR_GST_RATE, model.getGstRate());
        contentValues.put(TC.COL_PR_NON_GST_PRICE, model.getNonGstPrice());
        contentValues.put(TC.COL_PR_GST_PRICE, model.getGstPrice());

        contentValues.put(TC.COL_PR_BARCODE, model.getBarcodeData());
        contentValues.put(TC.COL_PR_IMAGE_LINK, model.getImageLink());

        contentValues.put(TC.COL_PR_DISPLAY_TYPE, model.getDisplayType());


        contentValues.put(TC.COL_PR_UNIT_NAME, model.getUnitName());
        contentValues.put(TC.COL_PR_STATUS, model.getStatus());
        contentValues.put(TC.COL_PR_GST_ID, model.getGstId());
        contentValues.put(TC.COL_PR_UNIT_ID, model.getUnitId());
        contentValues.put(TC.COL_PR_IS_ADDON, model.isAddOn()?1:0);

    }

    /**
     * Fills all three add-on columns. INSERT_ADDON uses the same values both for its update and
     * for the insert fallback.
     */
    void insertAddOnData(ContentValues contentValues, AddOnSetter addOnSetter) {
        contentValues.put(TC.COL_TR_ID, addOnSetter.getProductId());
        contentValues.put(TC.COL_ADDON_ID, addOnSetter.getAddOnId());
        contentValues.put(TC.COL_ADDON_NAME, addOnSetter.getAddOnName());
    }

    /**
     * Shared by all three invoice tables. Callers remove the keys the tracker lacks, and addOn
     * adds the two columns that only AddOn_Invoice_List has. getmUnitCost must parse as a double
     * because it goes into the REAL column non_gst_price. A null or non-numeric string throws out
     * of insertData, since this helper runs inside the switch.
     */
    void insertInvoiceItem(ContentValues contentValues, TaxInvoiceItemSetter model,boolean addOn) {

        contentValues.put(TC.COL_TR_ID, model.getProductId());
        contentValues.put(TC.COL_IL_ITEM_NAME, model.getmItemName());
        contentValues.put(TC.COL_IL_ITEM_DESC, model.getmItemDescription());

        contentValues.put(TC.COL_IL_QTY, model.getmQuantity());
        contentValues.put(TC.COL_IL_UNIT, model.getUnitName());
        contentValues.put(TC.COL_IL_UNIT_COST, model.getEach());
        contentValues.put(TC.COL_IL_GST_STATUS, model.isGstEnabled() ? 1 : 0);

        contentValues.put(TC.COL_IL_GST_TOTAL, model.getmGstTotal());
        contentValues.put(TC.COL_IL_GST_PART, model.getGstPart());
        contentValues.put(TC.COL_IL_NON_GST_PRICE, Double.parseDouble(model.getmUnitCost()));
        contentValues.put(TC.COL_IL_GST_RATE, model.getGstRate());

        contentValues.put(TC.COL_IL_TOTAL, model.getmTotal());
        contentValues.put(TC.COL_IL_CAT_NAME, model.getCategoryName());
        contentValues.put(TC.COL_IL_CAT_COLOR, model.getCategoryColor());
        contentValues.put(TC.COL_IL_TRNS_NO, model.getTransactionNo());
        contentValues.put(TC.COL_IL_GROUP_ITEM_ID, model.getGroupId());

        if (addOn){
            contentValues.put(TC.COL_IL_GROUP_PRO_ID,model.getGroupProductId());
            contentValues.put(TC.COL_IL_IS_ADDON,1);
        }
    }

    /**
     * Writes every column that allTransactions reads. getDate goes to date_time and getTime to
     * txn_date, and the reader maps them back the same way. The GST, net, total and paid amounts
     * land in text columns.
     */
    void insertTransaction(ContentValues contentValues, TransactionItemSetter model) {

        contentValues.put(TC.COL_TXN_COUNTRY, model.getCountryCode());
        contentValues.put(TC.COL_ORDER_NO, model.getOrderNo());
        contentValues.put(TC.COL_TXN_ROUND_VALUE, model.getRoundOffAmt());
        contentValues.put(TC.COL_TXN_NO, model.getTransactionNo());
        contentValues.put(TC.COL_GATEWAY_REF_NO, model.getGatewayRefNo());
        contentValues.put(TC.COL_POSMATE_INCREMENT_ID, model.getPosmateIncrementId());
        contentValues.put(TC.COL_TXN_PAY_MODE, model.getTransactionMode());
        contentValues.put(TC.COL_TXN_TIME, model.getDate());
        contentValues.put(TC.COL_TXN_MSG, model.getTransactionStatus());
        contentValues.put(TC.COL_TXN_STATUS, model.isTransactionDone() ? 1 : 0);

        contentValues.put(TC.COL_TXN_GST, model.getGst());
        contentValues.put(TC.COL_TXN_EXC_GST, model.getExcGst());
        contentValues.put(TC.COL_TXN_TOTAL, model.getTotalAmount());
        contentValues.put(TC.COL_TXN_PAID_AMT, model.getPaidAmount());

        contentValues.put(TC.COL_TXN_TIP, model.getTipAmount());
        contentValues.put(TC.COL_TXN_CUST_BODY, model.getEmailBody());
        contentValues.put(TC.COL_TXN_MERCH_BODY, model.getReceiptBody());

        contentValues.put(TC.COL_TXN_CURRENT_PAID, model.getCurrentPaidAmt());
        contentValues.put(TC.COL_TXN_CURRENT_TIP, model.getCurrentTipAmt());
        contentValues.put(TC.COL_TXN_MODE, model.isRefundMode() ? 1 : 0);
        contentValues.put(TC.COL_TXN_SPLIT_STATUS, model.isSplitPerformed() ? 1 : 0);
        contentValues.put(TC.COL_TXN_PROCESSED, model.isTransactionProcessed() ? 1 : 0);
        contentValues.put(TC.COL_TXN_SYNC, model.isSynced() ? 1 : 0);

        contentValues.put(TC.COL_TXN_COMP_NAME, model.getCompanyName());
        contentValues.put(TC.COL_TXN_COMP_ADDR, model.getCompanyAddr());
        contentValues.put(TC.COL_TXN_CUST_NAME, model.getCustName());
        contentValues.put(TC.COL_TXN_CUST_ADDR, model.getCustAddr());

        contentValues.put(TC.COL_TXN_ACCT_NAME, model.getAcctName());
        contentValues.put(TC.COL_TXN_ACCT_NO, model.getAcctNo());

        contentValues.put(TC.COL_TXN_GST_NO, model.getGstNo());
        contentValues.put(TC.COL_TXN_REF_NO, model.getRefNo());

        contentValues.put(TC.COL_TXN_POS_MODE, model.isPosMode() ? 1 : 0);

        contentValues.put(TC.COL_TXN_COMPANY_LOGO, model.getCompanyLogo());
        contentValues.put(TC.COL_TXN_DISCOUNT, model.getDiscountAmt());
        contentValues.put(TC.COL_TXN_TOTAL_ORIGINAL, model.getTotalOrigional());

        contentValues.put(TC.COL_TXN_SAVE_LOCALLY, model.isSaveLocaly() ? 1 : 0);
        contentValues.put(TC.COL_TXN_REF_NAME, model.getReference());

        contentValues.put(TC.COL_TXN_CHANNEL, model.getChannel());


        contentValues.put(TC.COL_TXN_CHANGE_AMT, model.getChangeAmt());
        contentValues.put(TC.COL_TXN_TENDER_AMT, model.getTenderAmt());

        contentValues.put(TC.COL_TXN_DATE, model.getTime());
    }

    /**
     * Sets only the name and size. db_id is left for SQLite to assign.
     */
    void insertCountOfAll(ContentValues contentValues, CountOfSetter model) {

        contentValues.put(TC.COUNT_OF, model.getCountofname());
        contentValues.put(TC.SIZE, model.getSize());

    }

    void insertProductDragPosition(ContentValues contentValues, ProductSetter model) {

        // Fills only the position column, so an update using it leaves every other product column
        // as it was.
        contentValues.put(TC.COL_PR_DRAG_POSITION, model.getDragPosition());

    }

    void insertProductSelfPosition(ContentValues contentValues, ProductSetter model) {

        // Fills only self_position. PRODUCT_UPDATE_SELF pairs it with a match on product name.
        contentValues.put(TC.COL_PR_SELF_POSITION, model.getSelfPosition());

    }


    /**
     * Holds the table and column names shared by the CREATE strings, readers and writers. Some
     * constants hold the same text and so name one column wherever a table has it: product_id for
     * COL_TR_ID and COL_PR_ID, transaction_no for COL_IL_TRNS_NO, COL_TXN_NO and
     * COL_SPLIT_TRANSACTION_NO, and name for COL_PR_NAME and COL_UNIT_NAME.
     */
    public abstract static class TC implements BaseColumns {
        //Category-------
        public static final String TABLE_CATEGORY = "category";
        public static final String COL_CT_ID = "category_id";
        public static final String COL_USER_ID = "user_id";
        public static final String COL_COMPANY_ID = "company_id";
        public static final String COL_STORE_ID = "store_id";
        public static final String COL_CT_NAME = "ct_name";
        public static final String COL_CT_COLOR = "ct_color";
        public static final String COL_CT_ACTIVE = "ct_active";
        public static final String COL_CT_POSITION = "pos_position";
        public static final String COL_CT_POS = "ct_pos_button";
        public static final String COL_CT_IS_SYNC = "ct_is_sync";
        public static final String COL_CT_GST = "ct_gst";
        public static final String COL_CT_STATUS = "stutus";
        public static final String COL_CT_TOTAL_PR = "ct_total_products";
        //Products-------
        public static final String TABLE_PRODUCT = "product";

        public static final String TABLE_PRODUCT_ADDON = "addon_product";
        /**
         * In the invoice tables and addon_product, this is the product id column. It has the same
         * text as COL_PR_ID, so a ProductSetter id can be matched against it directly.
         */
        public static final String COL_TR_ID = "product_id";
        public static final String COL_TR_PR_ID = "trans_product_id";
        public static final String COL_PR_ID = "product_id";
        public static final String COL_PR_NAME = "name";
        public static final String COL_PR_IMAGE_LINK = "image_link";
        public static final String COL_PR_DESC = "description";
        public static final String COL_PR_DRAG_POSITION = "position";
        public static final String COL_PR_SELF_POSITION = "self_position";
        public static final String COL_PR_DISPLAY_TYPE = "display_type";
        public static final String COL_PR_QTY = "qty";
        public static final String COL_PR_PRICE = "price";
        public static final String COL_PR_CAT_NAME = "cat_name";
        public static final String COL_PR_CAT_COLOR = "cat_color";
        public static final String COL_PR_ACTIVE = "active";
        public static final String COL_PR_POS = "pos_button";
        public static final String COL_PR_IS_SYNC = "pr_is_sync";
        public static final String COL_PR_ISMIXED = "isMixed";

        public static final String COL_PR_INC = "gst_inc";
        public static final String COL_PR_GST_RATE = "gst_rate";
        public static final String COL_PR_NON_GST_PRICE = "non_gst_price";
        public static final String COL_PR_GST_PRICE = "gst_price";

        public static final String COL_PR_BARCODE = "barcode_UID";
        public static final String COL_PR_UNIT_NAME = "unit_name";
        public static final String COL_PR_STATUS = "status";
        public static final String COL_PR_GST_ID = "gst_id";
        public static final String COL_PR_UNIT_ID = "unit_id";
        public static final String COL_PR_IS_ADDON = "is_add_on";


        //count OF -----
        public static final String TABLE_COUNT_OF = "count_of";
        /**
         * Has the same text as TABLE_COUNT_OF. SQLite allows a column to share its table's name.
         */
        public static final String COUNT_OF = "count_of";
        public static final String COL_DB_ID = "db_id";
        public static final String SIZE = "size";

        //invoice_list
        public static final String TABLE_INVOICE_LIST = "Invoice_List";
        public static final String TABLE_ADDON_INVOICE_LIST = "AddOn_Invoice_List";
        public static final String COL_PRIMERY_ID = "primery_id";
        public static final String COL_IL_ITEM_NAME = "item_name";
        public static final String COL_IL_ITEM_DESC = "item_desc";
        public static final String COL_IL_QTY = "quantity";
        public static final String COL_IL_UNIT = "unit";
        public static final String COL_IL_UNIT_COST = "unit_cost";
        public static final String COL_IL_TOTAL = "total";
        public static final String COL_IL_GST_TOTAL = "gst_total";
        public static final String COL_IL_GST_STATUS = "gst_status";
        public static final String COL_IL_GST_RATE = "gst_part";
        public static final String COL_IL_NON_GST_PRICE = "non_gst_price";
        public static final String COL_IL_GST_PART = "gst_rate";
        public static final String COL_IL_CAT_NAME = "cat_name";
        public static final String COL_IL_CAT_COLOR = "cat_color";
        /**
         * Has the same text as COL_TXN_NO. That is why allTransactions can filter invoice lines
         * with the literal "transaction_no=?".
         */
        public static final String COL_IL_TRNS_NO = "transaction_no";
        public static final String COL_IL_GROUP_ITEM_ID = "group_item_id";
        public static final String COL_IL_GROUP_DB_ID = "group_db_id";
        public static final String COL_IL_GROUP_PRO_ID = "group_product_id";
        public static final String COL_IL_IS_ADDON = "is_addon";

        //Invoice_Tracker
        public static final String TABLE_INVOICE_TRACKER = "Invoice_Tracker";
        //Transactions
        public static final String TABLE_TRANSACTIONS = "Transactions";

        public static final String COL_TXN_NO = "transaction_no";
        public static final String COL_TXN_CHANNEL = "transaction_channel";
        public static final String COL_TXN_CHANGE_AMT = "transaction_change_amt";
        public static final String COL_TXN_TENDER_AMT = "transaction_tender_amt";
        public static final String COL_TXN_DATE = "txn_date";
        public static final String COL_ORDER_NO = "order_no";
        public static final String COL_GATEWAY_REF_NO = "gateway_ref_no";
        public static final String COL_POSMATE_INCREMENT_ID = "posmate_increment_id";

        public static final String COL_TXN_PAY_MODE = "payment_mode";
        public static final String COL_TXN_TIME = "date_time";
        public static final String COL_TXN_STATUS = "transaction_status";
        public static final String COL_TXN_MSG = "transaction_msg";
        public static final String COL_TXN_GST = "gst_value";
        public static final String COL_TXN_EXC_GST = "exc_gst_value";
        public static final String COL_TXN_TOTAL = "total_amount";
        public static final String COL_TXN_PAID_AMT = "paid_amount";
        public static final String COL_TXN_MODE = "mode";
        public static final String COL_TXN_CURRENT_TIP = "current_tip";
        public static final String COL_TXN_CURRENT_PAID = "current_paid";
        public static final String COL_TXN_SPLIT_STATUS = "split_performed";
        public static final String COL_TXN_PROCESSED = "transaction_processed";
        public static final String COL_TXN_SYNC = "txn_sync";
        public static final String COL_TXN_COUNTRY = "country_code";
        public static final String COL_TXN_TIP = "tip_amount";
        public static final String COL_TXN_CUST_BODY = "customer_body";
        public static final String COL_TXN_MERCH_BODY = "merchant_body";
        public static final String COL_TXN_COMPANY_LOGO = "company_logo";
        public static final String COL_TXN_COMP_NAME = "company_name";
        public static final String COL_TXN_COMP_ADDR = "company_addr";
        public static final String COL_TXN_CUST_NAME = "customer_name";
        public static final String COL_TXN_CUST_ADDR = "customer_addr";
        public static final String COL_TXN_ACCT_NAME = "acct_name";
        public static final String COL_TXN_ACCT_NO = "acct_no";
        public static final String COL_TXN_GST_NO = "gst_no";
        public static final String COL_TXN_REF_NO = "ref_no";
        public static final String COL_TXN_REF_NAME = "ref_name";
        public static final String COL_TXN_POS_MODE = "pos_mode";
        public static final String COL_TXN_DISCOUNT = "discount";
        public static final String COL_TXN_TOTAL_ORIGINAL = "total_origional";
        public static final String COL_TXN_SAVE_LOCALLY = "save_locally";
        public static final String COL_TXN_ROUND_VALUE = "txn_round_off";

        //SPLIT
        public static final String TABLE_SPLIT = "split";
        public static final String COL_SPLIT_ID = "id";
        public static final String COL_SPLIT_AMT = "split_amt";
        public static final String COL_SPLIT_FIX = "fix_status";
        public static final String COL_SPLIT_PAID = "paid_status";
        public static final String COL_SPLIT_TIP = "tip_amt";
        public static final String COL_SPLIT_MODE = "paid_mode";

        public static final String COL_SPLIT_TRANSACTION_NO = "transaction_no";
        public static final String COL_SPLIT_CHANNEL = "split_channel";
        public static final String COL_SPLIT_CHANGE_AMT = "split_change_amt";
        public static final String COL_SPLIT_TENDER_AMT = "split_tender_amt";

        //gst
        public static final String TABLE_GST = "GST";
        public static final String COL_GST_INC_STATUS = "inclusive_status";
        public static final String COL_GST_STATUS = "gst_status";
        //gstRate
        public static final String TABLE_GST_SLAB = "GST_RATE";
        public static final String COL_GST_SLAB_RATE = "gst_rate";
        public static final String COL_GST_SLAB_ID = "slab_id";
        public static final String COL_GST_SLAB_DEFAULT = "gst_default";

        //unit items

        public static final String TABLE_UNIT_ITEM = "UNIT_ITEM";
        public static final String COL_UNIT_NAME = "name";
        public static final String COL_UNIT_SHORT = "short_name";
        /**
         * DEFAULT is an SQL keyword and default_ is not, so the name can stand unquoted in the
         * CREATE string.
         */
        public static final String COL_UNIT_DEFAULT = "default_";
        public static final String COL_UNIT_QTY_POPUP = "popup";
        public static final String COL_UNIT_ID = "unit_id";

        //Refund log
        public static final String TABLE_REFUND_LOG = "REFUND_LOG";
        public static final String COL_REFUND_ID = "refund_id";
        public static final String COL_REFUND_AMT = "refund_amt";
        public static final String COL_REFUND_MODE = "refund_mode";
        public static final String COL_REFUND_COMMENT = "refund_comment";
        public static final String COL_REFUND_MERCHANT_REC = "COL_REFUND_MERCHANT_REC";
        public static final String COL_REFUND_TIME_ = "refund_time";
        public static final String COL_REFUND_DISC = "refund_discount";

        //Add on column
        public static final String COL_ADDON_ID = "addon_id";
        public static final String COL_ADDON_NAME = "addon_name";

    }

}
