/*
 * Carries the text read from one vehicle invoice as plain strings; the recognizer in this package
 * fills it one recognized line at a time and passes it to the listener on success. Fields the
 * recognizer did not find stay null. Issue date, invoice code, car model, price digits and
 * telephone each have a package-private camelCase setter plus a public setter of another spelling
 * that writes the same field. Some fields also have two getters that read the same field.
 */
package com.pelrofen.vehicleinvoice;

import java.io.Serializable;

public class CardInfo implements Serializable {
    private String id;
    private String issueDate;
    private String invoiceCode;
    private String buyer;
    private String buyerId;
    private String carModel;
    private String origin;
    private String certId;
    private String engineId;
    private String vin;
    /**
     * price is filled from recognizer line type 0x3F and priceDigits from type 0x40. Both are kept
     * as recognized text, with no number parsing.
     */
    private String price;
    private String priceDigits;
    private String dealer;
    private String invoice_tax_amount;
    private String invoice_jida_daima;
    private String invoice_tax_rate;
    private String invoice_jida_haoma;
    /**
     * Elapsed recognition time in milliseconds as a decimal string. recognizeCard sets it on every
     * run, and it covers image loading, the JPEG copy and the native call.
     */
    private String recgtimeString;
    private String price_without_tax;
    private String telePhone;

    public CardInfo() {
    }

    /**
     * These final package-private setters can be called only from code in this package, such as
     * recognizeCard, and subclasses cannot override them.
     */
    final void setTelePhone(String s) {
        this.telePhone = s;
    }

    final void setIssueDate(String s) {
        this.issueDate = s;
    }

    final void setInvoiceCode(String s) {
        this.invoiceCode = s;
    }

    final void setId(String s) {
        this.id = s;
    }

    final void setBuyer(String s) {
        this.buyer = s;
    }

    final void setBuyerId(String s) {
        this.buyerId = s;
    }

    final void setCarModel(String s) {
        this.carModel = s;
    }

    final void setOrigin(String s) {
        this.origin = s;
    }

    final void setCertId(String s) {
        this.certId = s;
    }

    final void setEngineId(String s) {
        this.engineId = s;
    }

    final void setVin(String s) {
        this.vin = s;
    }

    final void setPrice(String s) {
        this.price = s;
    }

    final void setPriceDigits(String s) {
        this.priceDigits = s;
    }

    final void setDealer(String s) {
        this.dealer = s;
    }

    public String getIssueDate() {
        return this.issueDate;
    }

    public String getInvoiceCode() {
        return this.invoiceCode;
    }

    public String getId() {
        return this.id;
    }

    public String getBuyer() {
        return this.buyer;
    }

    public String getBuyerId() {
        return this.buyerId;
    }

    public String getCarModel() {
        return this.carModel;
    }

    public String getOrigin() {
        return this.origin;
    }

    public String getCertId() {
        return this.certId;
    }

    public String getEngineId() {
        return this.engineId;
    }

    public String getVin() {
        return this.vin;
    }

    public String getPrice() {
        return this.price;
    }

    public String getPriceDigits() {
        return this.priceDigits;
    }

    public String getDealer() {
        return this.dealer;
    }

    /**
     * The underscore getters here and below (getInvoice_code, getCar_model, getPrice_digits) read
     * the same fields as their camelCase twins, so either name returns the same value.
     */
    public String getIssue_date() {
        return this.issueDate;
    }

    public String getInvoice_code() {
        return this.invoiceCode;
    }

    public String getCar_model() {
        return this.carModel;
    }

    public String getPrice_digits() {
        return this.priceDigits;
    }

    public String getRecgtimeString() {
        return this.recgtimeString;
    }

    public String getInvoice_tax_amount() {
        return this.invoice_tax_amount;
    }

    public String getInvoice_jida_daima() {
        return this.invoice_jida_daima;
    }

    public String getInvoice_tax_rate() {
        return this.invoice_tax_rate;
    }

    public String getInvoice_jida_haoma() {
        return this.invoice_jida_haoma;
    }

    public String getPrice_without_tax() {
        return this.price_without_tax;
    }

    public String getTelePhone() {
        return this.telePhone;
    }

    /**
     * setTelephone and setTelePhone write one field; getTelephone and getTelePhone both read it.
     */
    public void setTelephone(String telephone) {
        this.telePhone = telephone;
    }

    public String getTelephone() {
        return this.telePhone;
    }

    /**
     * The public underscore setters let code outside the package overwrite fields whose camelCase
     * setters are package-private. They are also the only setters for the tax, code-number and
     * price-without-tax fields.
     */
    public void setInvoice_code(String invoice_code) {
        this.invoiceCode = invoice_code;
    }

    public void setCar_model(String car_model) {
        this.carModel = car_model;
    }

    public void setIssue_date(String issue_date) {
        this.issueDate = issue_date;
    }

    public void setPrice_digits(String price_digits) {
        this.priceDigits = price_digits;
    }

    public void setRecgtimeString(String recgtimeString) {
        this.recgtimeString = recgtimeString;
    }

    public void setInvoice_tax_amount(String invoice_tax_amount) {
        this.invoice_tax_amount = invoice_tax_amount;
    }

    public void setInvoice_jida_daima(String invoice_jida_daima) {
        this.invoice_jida_daima = invoice_jida_daima;
    }

    public void setInvoice_tax_rate(String invoice_tax_rate) {
        this.invoice_tax_rate = invoice_tax_rate;
    }

    public void setInvoice_jida_haoma(String invoice_jida_haoma) {
        this.invoice_jida_haoma = invoice_jida_haoma;
    }

    public void setPrice_without_tax(String price_without_tax) {
        this.price_without_tax = price_without_tax;
    }
}
