/*
 * Stores the product of each started Google Play order in one SQLite table keyed by order id, so
 * it can be read back after a restart. Every read and write goes through database(), which reopens
 * the helper whenever OverseaSdk.app is a different object from the one it was built with. Each
 * row is mapped back to a ProductBean by read.
 */
package com.alvinex.overseasdk.pay.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.alvinex.overseasdk.OverseaSdk
import com.alvinex.overseasdk.http.bean.ProductBean

/**
 * The products of started Google Play orders, kept in SQLite so that an order survives a restart until it
 * is consumed.
 */
object OrderUtils {
    private class OrderDbHelper(val context: Context) : SQLiteOpenHelper(context, "oversea_order.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // order_id as the primary key is what lets saveProduct's CONFLICT_REPLACE overwrite an
            // existing order instead of adding a second row.
            db.execSQL("CREATE TABLE product (order_id TEXT PRIMARY KEY, game_product_id TEXT, sku TEXT, price TEXT," +
                    " price_currency_code TEXT, is_consumed INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    private var helper: OrderDbHelper? = null

    /**
     * Synchronized so that two threads finding no helper do not each make and open one.
     */
    @Synchronized
    private fun database(): SQLiteDatabase {
        val app = OverseaSdk.app
        // This is an identity check: any new app object closes the old helper and opens a new one.
        if (helper?.context !== app) {
            helper?.close()
            helper = OrderDbHelper(app)
        }
        return helper!!.writableDatabase
    }

    /** A product of the same order is replaced. */
    fun saveProduct(product: ProductBean) {
        val values = ContentValues()
        values.put("order_id", product.orderId)
        values.put("game_product_id", product.gameProductId)
        values.put("sku", product.sku)
        values.put("price", product.price)
        values.put("price_currency_code", product.priceCurrencyCode)
        values.put("is_consumed", if (product.isConsumed) 1 else 0)
        // REPLACE deletes the old row and inserts a new one, so an order saved again gets a new
        // rowid and counts as the latest in getProduct.
        database().insertWithOnConflict("product", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The latest order's product for the sku, or null. */
    fun getProduct(sku: String): ProductBean? =
            database().rawQuery("SELECT * FROM product WHERE sku = ? ORDER BY rowid DESC LIMIT 1", arrayOf(sku))
                    .use { if (it.moveToFirst()) read(it) else null }

    fun getProductList(skus: List<String>): List<ProductBean> {
        // One placeholder per sku: for ["a", "b"] this gives "?,?", and the query reads IN (?,?)
        // with the skus bound in order.
        val marks = skus.joinToString(",") { "?" }
        return database().rawQuery("SELECT * FROM product WHERE sku IN ($marks)", skus.toTypedArray()).use {
            val products = ArrayList<ProductBean>()
            while (it.moveToNext()) products.add(read(it))
            products
        }
    }

    /**
     * is_consumed is true only for 1; any other stored value reads as false.
     */
    private fun read(c: Cursor) = ProductBean(
            c.getString(c.getColumnIndexOrThrow("game_product_id")),
            c.getString(c.getColumnIndexOrThrow("sku")),
            c.getString(c.getColumnIndexOrThrow("order_id")),
            c.getString(c.getColumnIndexOrThrow("price")),
            c.getString(c.getColumnIndexOrThrow("price_currency_code")),
            c.getInt(c.getColumnIndexOrThrow("is_consumed")) == 1)
}
