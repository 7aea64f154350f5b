/*
 * Lists members as padded nickname rows and answers the SectionIndexer calls a ListView's fast
 * scroll makes. A member's section is the first letter of its trimmed, upper-cased nickname when
 * that letter is A to Z, else "#". Sections are rebuilt from the list on every call, in order of
 * first appearance, so they form contiguous blocks only when the list is sorted by that letter.
 */
package com.ixdelin.mobile.module.im.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.im.models.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Found members by nickname; sections are the nicknames' first letters, for the A-Z side bar.
 */
public class MemberAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private final List<Member> members;

    public MemberAdapter(Context context, List<Member> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Member getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when it is a TextView; padding and text are set on every call so a
        // recycled row shows the new member.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = DensityUtils.dpToPx(context, 12);
        view.setPadding(pad, pad, pad, pad);
        view.setText(members.get(position).getNickName());
        return view;
    }

    private static String letter(Member member) {
        // Example: " bob" becomes "BOB" and gives "B"; "3com", an empty or a null nickname gives
        // "#", as does any first letter outside A to Z.
        String name = member.getNickName() == null ? "" : member.getNickName().trim().toUpperCase();
        return name.length() > 0 && name.charAt(0) >= 'A' && name.charAt(0) <= 'Z' ? name.substring(0, 1) : "#";
    }

    @Override
    public Object[] getSections() {
        // First-seen order: nicknames Carl, Ann, Cid give sections [C, A]. Each call walks the
        // whole list.
        List<String> sections = new ArrayList<>();
        for (Member member : members) {
            if (!sections.contains(letter(member))) {
                sections.add(letter(member));
            }
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        Object[] sections = getSections();
        // Returns the first row whose letter equals the section; an index past the last section,
        // or no match, falls back to row 0.
        for (int i = 0; i < members.size() && sectionIndex < sections.length; i++) {
            if (letter(members.get(i)).equals(sections[sectionIndex])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The row's letter always occurs in the sections, since both come from the same list in
        // this call, so the result is never -1.
        return java.util.Arrays.asList(getSections()).indexOf(letter(members.get(position)));
    }
}
