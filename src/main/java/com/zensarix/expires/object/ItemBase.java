/*
 * Holds one tracked item: a name, an expiry date stored as "yyyyMMdd" text, a notify-before count
 * and unit, a note and tags. From the expiry date it derives the display text, day counts and
 * validity. Each date method parses expiryDate again and falls back to the current time when
 * parsing fails, so an unreadable date acts as today. @Exclude keeps the id and the derived
 * getters out of what the Firebase database mapper reads and writes. toString and fromString turn
 * an item into "~!"-separated key=value text and back, which the adapter's backup and restore use.
 */
package com.zensarix.expires.object;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.zensarix.expires.Expirations;
import com.zensarix.expires.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

@IgnoreExtraProperties
public class  ItemBase implements Serializable {

    /**
     * Persisted properties. The Firebase mapper reaches them through the public getters and
     * setters.
     */
    String name;
    /**
     * Eight-digit yyyyMMdd text. Text in this form sorts in date order, which the adapter's expiry
     * sort relies on.
     */
    String expiryDate;
    /**
     * A count stored as text. getRemainingNotifyDays parses it with Integer.parseInt, so a value
     * that is not a number throws there.
     */
    String notifyBefore;
    /**
     * Expected to be "WEEK", "DAY", "MONTH" or "YEAR". A null value throws NullPointerException in
     * the switch statements on it.
     */
    String notifyPeriod;
    String note;
    List<String> tags;

    @Exclude
    String id;

    /**
     * No-arg constructor used by the mapper and by fromString. It starts with an empty tag list so
     * that toString can loop over it.
     */
    public ItemBase(){
        tags = new ArrayList<>();
    }

    /**
     * Stores the given tag list itself, not a copy. notifyBeforePeriod goes into the notifyPeriod
     * field.
     */
    public ItemBase(String name, String expiryDate, String notifyBefore, String notifyBeforePeriod, String note, List<String> tags){
        this.name = name;
        this.expiryDate = expiryDate;
        this.notifyBefore = notifyBefore;
        this.notifyPeriod = notifyBeforePeriod;
        this.note = note;
        this.tags = tags;
    }

    @Exclude
    public String getId() {
        return id;
    }

    @Exclude
    public void setId(String value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String value) {
        this.expiryDate = value;
    }

    public String getNotifyBefore() {
        return notifyBefore;
    }

    public void setNotifyBefore(String value) {
        this.notifyBefore = value;
    }

    public String getNotifyPeriod() {
        return notifyPeriod;
    }

    public void setNotifyPeriod(String value) {
        this.notifyPeriod = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String value) {
        this.note = value;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> value) {
        this.tags = value;
    }

    /**
     * Joins the count with a localized unit word, for example "2" and "WEEK" give "2 " plus the
     * week string. Any other unit gives "".
     */
    @Exclude
    public String getNotifyBeforeString() {
        String periodString="";
        switch(this.notifyPeriod){
            case "WEEK":
                periodString = this.notifyBefore + " " + Expirations.getExpirationContext().getString(R.string.item_notify_before_week);
                break;
            case "DAY":
                periodString = this.notifyBefore + " " + Expirations.getExpirationContext().getString(R.string.item_notify_before_day);
                break;
            case "MONTH":
                periodString = this.notifyBefore + " " + Expirations.getExpirationContext().getString(R.string.item_notify_before_month);
                break;
            case "YEAR":
                periodString = this.notifyBefore + " " + Expirations.getExpirationContext().getString(R.string.item_notify_before_year);
                break;
        }
        return  periodString;
    }

    @Exclude
    public String getRemainingDays(){
        DateTime today = new DateTime();
        DateTime exp;
        try {
            exp = new DateTime(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(expiryDate));
        } catch (ParseException e) {
            exp = new DateTime();
            e.printStackTrace();
        }

        // Both dates are cut to midnight, so only the calendar day counts. A compareTo result of 0
        // means expiry is today.
        if(exp.toDateMidnight().compareTo(today.toDateMidnight()) == 0){
            return Expirations.getExpirationContext().getString(R.string.item_remaining_expire_today);
        } else if(exp.toDateMidnight().compareTo(today.toDateMidnight()) == 1){
            // The interval runs from now, with its time of day, to expiry at midnight, so it falls
            // short of whole days. plusDays(1) makes the count inclusive. Example: at noon, an
            // expiry two days ahead is 1 day 12 hours, which becomes 2 days.
            Period period = new Interval(today, exp).toPeriod().plusDays(1);
            String ret="";
            if(period.getYears() > 0) {
                ret = period.getYears() + " " +
                        ((period.getYears() == 1)?Expirations.getExpirationContext().getString(R.string.item_remaining_year_single):Expirations.getExpirationContext().getString(R.string.item_remaining_year_plural));
            }
            if(period.getMonths() > 0) {
                ret += ((ret.isEmpty())?"":", ") + period.getMonths() + " " +
                        ((period.getMonths() == 1)?Expirations.getExpirationContext().getString(R.string.item_remaining_month_single):Expirations.getExpirationContext().getString(R.string.item_remaining_month_plural));
            }
            if(period.getDays() > 0) {
                // The standard period type splits days into weeks. Adding weeks times 7 folds them
                // back, so 2 weeks 3 days shows as 17 days.
                int days = period.getDays() + (period.getWeeks() * 7);
                ret += ((ret.isEmpty())?"":", ") + days + " " +
                        ((days == 1)?Expirations.getExpirationContext().getString(R.string.item_remaining_day_single):Expirations.getExpirationContext().getString(R.string.item_remaining_day_plural));
            }
            ret += " " + Expirations.getExpirationContext().getString(R.string.item_remaining_left);
            return ret;
        } else {
            // The expiry day is before today.
            return Expirations.getExpirationContext().getString(R.string.item_remaining_expired);
        }
    }

    /**
     * Numeric counterpart of getRemainingDays: 0 means today and -1 means past. The adapter
     * colours a 0 orange.
     */
    @Exclude
    public Integer getRemainingDaysNumber(){
        DateTime today = new DateTime();
        DateTime exp;
        try {
            exp = new DateTime(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(expiryDate));
        } catch (ParseException e) {
            exp = new DateTime();
            e.printStackTrace();
        }

        if(exp.toDateMidnight().compareTo(today.toDateMidnight()) == 0){
            return 0;
        } else if(exp.toDateMidnight().compareTo(today.toDateMidnight()) == 1){
            // This is the same inclusive count as getRemainingDays, in days alone, so weeks,
            // months and years count as their days. For example, 40 days ahead returns 40.
            Period period = new Interval(today, exp).toPeriod(PeriodType.days()).plusDays(1);

            return period.get(DurationFieldType.days());
        } else {
            return -1;
        }
    }

    /**
     * True only when expiry is after today. An item that expires today is not valid, so the
     * IS_EXPIRED filter includes it.
     */
    @Exclude
    public boolean isValid(){
        DateTime today = new DateTime();
        DateTime exp;
        try {
            exp = new DateTime(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(expiryDate));
        } catch (ParseException e) {
            exp = new DateTime();
            e.printStackTrace();
        }

        return exp.toDateMidnight().compareTo(today.toDateMidnight()) == 1;
    }


    /**
     * Converts the stored yyyyMMdd text into the shared display format from Expirations.
     * Unparseable text shows as today.
     */
    @Exclude
    public String getFormattedExpiryDate(){
        DateTime exp;
        try {
            exp = new DateTime(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(this.expiryDate));
        } catch (ParseException e) {
            e.printStackTrace();
            exp = new DateTime();
        }
        return Expirations.getDateFormat().format(exp.toDate());
    }

    /**
     * Inverse of getFormattedExpiryDate. Text that does not parse in the display format stores
     * today's date.
     */
    @Exclude
    public void setFormattedExpiryDate(String value){
        DateTime exp;
        try {
            exp = new DateTime(Expirations.getDateFormat().parse(value));
        } catch (ParseException e) {
            e.printStackTrace();
            exp = new DateTime();
        }
        this.expiryDate = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(exp.toDate());
    }

    /**
     * Moves back from expiry by the notify count and unit to get the alarm day, then compares that
     * day with today. Example: expiry in 10 days with "1" WEEK puts the alarm 3 days ahead, which
     * returns 1.
     */
    @Exclude
    public int getRemainingNotifyDays(){

        DateTime alarm;
        DateTime today = new DateTime();
        try {
            alarm = new DateTime(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(this.expiryDate));
        } catch (ParseException e) {
            e.printStackTrace();
            alarm = new DateTime();
        }
        // An unrecognised unit leaves the alarm on the expiry day.
        switch(this.notifyPeriod){
            case "WEEK":
                alarm = alarm.minusWeeks(Integer.parseInt(this.notifyBefore));
                break;
            case "DAY":
                alarm = alarm.minusDays(Integer.parseInt(this.notifyBefore));
                break;
            case "MONTH":
                alarm = alarm.minusMonths(Integer.parseInt(this.notifyBefore));
                break;
            case "YEAR":
                alarm = alarm.minusYears(Integer.parseInt(this.notifyBefore));
                break;
        }
        // Returns -1, 0 or 1, not a number of days.
        return alarm.toDateMidnight().compareTo(today.toDateMidnight());
    }

    @Exclude
    @Override
    public String toString() {
        String tagsString="";
        for(String t:getTags()){
            // Each tag is followed by "~#". The trailing separator is harmless because split drops
            // trailing empty strings.
            tagsString += t + "~#";
        }
        // fromString reads fields by position, not by key, so this order must not change.
        return "name=" + getName() + "~!" + "expiryDate=" + getExpiryDate() + "~!" + "notifyBefore=" +
                getNotifyBefore() + "~!" + "notifyBeforePeriod=" + getNotifyPeriod() + "~!" + "note=" + getNote() + "~!" + "tags=" + tagsString;
    }

    /**
     * Takes the text after the first "=" in each field, so a value may contain "=" but not "~!".
     * Text with fewer than five fields throws ArrayIndexOutOfBoundsException.
     */
    @Exclude
    public static ItemBase fromString(String value) {
        ItemBase item = new ItemBase();
        //split into key=value fields
        String[] fields = value.split("~!");
        item.setName(fields[0].substring(fields[0].indexOf("=")+1));
        item.setExpiryDate(fields[1].substring(fields[1].indexOf("=")+1));
        item.setNotifyBefore(fields[2].substring(fields[2].indexOf("=")+1));
        item.setNotifyPeriod(fields[3].substring(fields[3].indexOf("=")+1));
        item.setNote(fields[4].substring(fields[4].indexOf("=")+1));

        // tags handling; "tags=" with no tags leaves the list empty
        if(fields.length > 5 && !fields[5].endsWith("="))
            item.setTags(Arrays.asList(fields[5].substring(fields[5].indexOf("=")+1).split("~#")));


        // convert dates stored in the older "MMMM dd, yyyy" format
        try {
            // This parse only tests whether the date is already in the current format.
            new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(item.getExpiryDate());
        } catch (Exception e) {
            try {
                // Dates in the older "MMMM dd, yyyy" form are rewritten as yyyyMMdd. If both
                // parses fail, the text is kept unchanged.
                DateTime exp2 = new DateTime(new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).parse(item.getExpiryDate()));
                item.setExpiryDate(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(exp2.toDate()));
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }
        return item;
    }
}
