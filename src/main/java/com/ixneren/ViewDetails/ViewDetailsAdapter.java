/*
 * Binds each shop to a row inflated from row_shop. The shop name goes in one TextView, and the
 * owner name, mobile, address, category and description go one per line in the other. Binding and
 * counting both read whichever list is held at the moment, and filterList replaces that list
 * before redrawing every row.
 */
package com.ixneren.ViewDetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixneren.R;

import java.util.ArrayList;

// The shop list of OtherHomePage: a row a shop, with what a customer needs to reach it
public class ViewDetailsAdapter extends RecyclerView.Adapter<ViewDetailsAdapter.Holder> {
    private Context context;
    private ArrayList<SetGetDetails> list;

    public ViewDetailsAdapter(Context context, ArrayList<SetGetDetails> list) {
        this.context = context;
        // Held by reference, so rows reflect the caller's list as it is when each row is bound.
        this.list = list;
    }

    // Shows the filtered list; the caller's full list stays as it is
    public void filterList(ArrayList<SetGetDetails> filteredList) {
        list = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // RecyclerView gives positions below getItemCount, which reads this same list.
        SetGetDetails d = list.get(position);
        holder.shop.setText(d.getShopname());
        holder.info.setText(d.getName() + "\n" + d.getMobile() + "\n" + d.getAddress() + "\n" + d.getCategory() + "\n" + d.getDescription());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView shop, info;

        Holder(View v) {
            super(v);
            shop = v.findViewById(R.id.shop);
            info = v.findViewById(R.id.info);
        }
    }
}
