/*
 * Keeps app-wide shared state in two static holders, one for room listings and one for chat system
 * entries, with each field an ArrayList of strings. Callers read and mutate the lists directly
 * through the public fields or the getters, which hand back the live list rather than a copy. The
 * setters and the list constructors swap in the caller's list by reference. clear_var empties
 * every list of a holder in one call.
 */
package com.oblania.schat.componets;

import java.util.ArrayList;

public class my_vars {

    //Rooms activity variables
    public static rooms_activity_var rooms_activity_var=new rooms_activity_var();
    //Chat system variables
    public static chat_system_var chat_system_var=new chat_system_var();


    /**
     * Room listing data; each list holds plain strings, counts included, so numeric values must be
     * parsed by the reader.
     */
    public static class rooms_activity_var {
        public ArrayList<String> onlines = new ArrayList<>();
        public ArrayList<String> onlinesTag = new ArrayList<>();
        public ArrayList<String> myroom_pics = new ArrayList<>();
        public ArrayList<String> myenTitles = new ArrayList<>();
        public ArrayList<String> myTitles = new ArrayList<>();
        public ArrayList<String> myDesc = new ArrayList<>();
        public ArrayList<String> myApp_ids = new ArrayList<>();
        public ArrayList<String> myonlinecount = new ArrayList<>();

        //default constructor
        public rooms_activity_var(){

        }

        /**
         * Empties all eight lists in place, so any code holding the current list references sees
         * the empty state; lists that were replaced earlier through a setter are not touched.
         */
        public void clear_var() {

            myroom_pics.clear();
            myTitles.clear();
            myenTitles.clear();
            myDesc.clear();
            myApp_ids.clear();
            myonlinecount.clear();
            onlines.clear();
            onlinesTag.clear();

        }

        /**
         * Stores the given lists themselves, not copies, so later changes by the caller show up
         * here and the other way round; a null argument leaves that field null, and clear_var
         * would then throw NullPointerException.
         */
        public rooms_activity_var(ArrayList<String> onlines, ArrayList<String> onlinesTag, ArrayList<String> myroom_pics, ArrayList<String> myenTitles, ArrayList<String> myTitles, ArrayList<String> myDesc, ArrayList<String> myApp_ids, ArrayList<String> myonlinecount) {
            this.onlines = onlines;
            this.onlinesTag = onlinesTag;
            this.myroom_pics = myroom_pics;
            this.myenTitles = myenTitles;
            this.myTitles = myTitles;
            this.myDesc = myDesc;
            this.myApp_ids = myApp_ids;
            this.myonlinecount = myonlinecount;
        }

        /**
         * Returns the live list; adding to it changes the shared static state.
         */
        public ArrayList<String> getOnlines() {
            return onlines;
        }

        /**
         * Replaces the reference only; code still holding the previous list keeps seeing its old
         * contents.
         */
        public void setOnlines(ArrayList<String> onlines) {
            this.onlines = onlines;
        }

        public ArrayList<String> getOnlinesTag() {
            return onlinesTag;
        }

        public void setOnlinesTag(ArrayList<String> onlinesTag) {
            this.onlinesTag = onlinesTag;
        }

        public ArrayList<String> getMyroom_pics() {
            return myroom_pics;
        }

        public void setMyroom_pics(ArrayList<String> myroom_pics) {
            this.myroom_pics = myroom_pics;
        }

        public ArrayList<String> getMyenTitles() {
            return myenTitles;
        }

        public void setMyenTitles(ArrayList<String> myenTitles) {
            this.myenTitles = myenTitles;
        }

        public ArrayList<String> getMyTitles() {
            return myTitles;
        }

        public void setMyTitles(ArrayList<String> myTitles) {
            this.myTitles = myTitles;
        }

        public ArrayList<String> getMyDesc() {
            return myDesc;
        }

        public void setMyDesc(ArrayList<String> myDesc) {
            this.myDesc = myDesc;
        }

        public ArrayList<String> getMyApp_ids() {
            return myApp_ids;
        }

        public void setMyApp_ids(ArrayList<String> myApp_ids) {
            this.myApp_ids = myApp_ids;
        }

        public ArrayList<String> getMyonlinecount() {
            return myonlinecount;
        }

        public void setMyonlinecount(ArrayList<String> myonlinecount) {
            this.myonlinecount = myonlinecount;
        }
    }

    /**
     * Chat system data held as twelve separate string lists, read and filled through its public
     * fields because it has no getters or setters.
     */
    public static class chat_system_var {
        public ArrayList<String> system_id = new ArrayList<>();
        public ArrayList<String> system_name = new ArrayList<>();
        public ArrayList<String> system_caption = new ArrayList<>();
        public ArrayList<String> system_desc_ar = new ArrayList<>();

        public ArrayList<String> system_default_package_name = new ArrayList<>();

        public ArrayList<String> pp_online = new ArrayList<>();
        public ArrayList<String> system_icon = new ArrayList<>();
        public ArrayList<String> system_bank_golden_days_balance = new ArrayList<>();
        public ArrayList<String> system_enabled = new ArrayList<>();
        public ArrayList<String> system_sponsored= new ArrayList<>();
        public ArrayList<String> system_sponsored_end_mints= new ArrayList<>();
        public ArrayList<String> server_url= new ArrayList<>();

        /**
         * No-argument form used by the static field; every list starts empty.
         */
        public chat_system_var() {
        }

        /**
         * Empties all twelve lists in place; the static instance stays the same object, so
         * references taken to it remain valid.
         */
        public void clear_var() {

            system_name.clear();
            system_caption.clear();
            system_desc_ar.clear();
            system_id.clear();
            system_default_package_name.clear();
            pp_online.clear();
            system_icon.clear();
            system_bank_golden_days_balance.clear();
            system_enabled.clear();
            system_sponsored.clear();
            system_sponsored_end_mints.clear();
            server_url.clear();
        }

        /**
         * Takes nine lists and stores them by reference; system_desc_ar and
         * system_default_package_name are not parameters and keep the empty lists from their
         * initializers.
         */
        public chat_system_var(ArrayList<String> system_id, ArrayList<String> system_name, ArrayList<String> system_caption, ArrayList<String> pp_online, ArrayList<String> system_icon, ArrayList<String> system_bank_golden_days_balance, ArrayList<String> system_enabled, ArrayList<String> system_sponsored, ArrayList<String> server_url) {
            this.system_id = system_id;
            this.system_name = system_name;
            this.system_caption = system_caption;
            this.pp_online = pp_online;
            this.system_icon = system_icon;
            this.system_bank_golden_days_balance = system_bank_golden_days_balance;
            this.system_enabled = system_enabled;
            this.system_sponsored = system_sponsored;
            this.system_sponsored_end_mints = system_sponsored_end_mints;
            this.server_url = server_url;
        }

    }
}
