package com.ixlavio.kinesis.models.contactus;

/**
 * Reply to a contact request: success with the feedback id for the NPS rating, or the field errors.
 */
public class ContactUsModel {

    private boolean success;
    public String feedback_id;
    public ContactError errors;

    public ContactUsModel() {
    }

    /**
     * Builds a failed reply that holds only the field errors; feedback_id stays null.
     */
    public ContactUsModel(ContactError errors) {
        this.success = false;
        this.errors = errors;
    }

    /**
     * Only success goes through accessors; feedback_id and errors are read and set directly.
     */
    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "ContactUsModel{success=" + success + ", feedback_id=" + feedback_id + ", errors=" + errors + "}";
    }
}
