/*
 * Lets the member write a remark on each product of an order. The list comes from the intent, or
 * after recreation from the saved state. A tapped row records its index and opens the input screen
 * with that item. The returned text is written into the item in place and only that row is
 * redrawn. Every exit goes through finish(), which hands the whole list back with RESULT_OK,
 * edited or not.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.OrderItemAdapter;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.common.models.Item;

import java.util.ArrayList;

/**
 * The products of an order with the member's remark on each (extra intent_key_product_list); a
 * tapped product opens OrderRemarkInputActivity to write it. Leaving hands the list back.
 */
public class OrderRemarkActivity extends BaseBusinessActivity {
    private ArrayList<Item> items;
    private OrderItemAdapter adapter;
    /**
     * Index of the row whose input screen is open; it starts at 0 and is saved with the state, so
     * a result that arrives after recreation still lands on the right row.
     */
    private int editing;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_order_remark);
        // Restoring from the saved state keeps remarks already written, which the intent's
        // original list would not hold.
        if (savedInstanceState != null) {
            items = (ArrayList<Item>) savedInstanceState.getSerializable("state_items");
            editing = savedInstanceState.getInt("state_editing");
        } else {
            items = (ArrayList<Item>) getIntent().getSerializableExtra("intent_key_product_list");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.remarks_dialog_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Order order = new Order();
        order.setItems(items);
        // Each bind sets a new click listener, so every row always edits the position it is bound
        // to.
        adapter = new OrderItemAdapter(this, order) {
            @Override
            public void onBindViewHolder(ItemHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editing = position;
                        Intent intent = new Intent(OrderRemarkActivity.this, OrderRemarkInputActivity.class);
                        intent.putExtra("intent_key_product_item", items.get(position));
                        startActivityForResult(intent, 1);
                    }
                });
            }
        };
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one started above; a cancelled input or one without data
        // leaves the remark as it was.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Changes the item inside items itself, so the list that finish() returns carries the
            // new remark.
            items.get(editing).setRemark(data.getStringExtra("intent_key_remark_txt"));
            adapter.notifyItemChanged(editing);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state_items", items);
        outState.putInt("state_editing", editing);
    }

    @Override
    public void finish() {
        // Overriding finish() covers the toolbar arrow, the back key and any other way out alike,
        // so the caller always gets the list.
        setResult(RESULT_OK, new Intent().putExtra("intent_key_product_list", items));
        super.finish();
    }
}
