package ru.alleno.cashregister.Atol.AtolTaskObjects;

/**
 * Класс для передачи информации о плательщике
 */
public class ClientInfo {
    /**
     * These defaults let the name-only constructor leave vatin and emailOrPhone empty, so toString
     * skips them.
     */
    private String emailOrPhone = "";
    private String vatin = "";
    private String name = "";

    public ClientInfo(String emailOrPhone, String vatin, String name) {
        this.emailOrPhone = emailOrPhone;
        this.vatin = vatin;
        this.name = name;
    }

    public ClientInfo(String name) {
        this.name = name;
    }

    public String getEmailOrPhone() {
        return emailOrPhone;
    }

    public void setEmailOrPhone(String emailOrPhone) {
        this.emailOrPhone = emailOrPhone;
    }

    public String getVatin() {
        return vatin;
    }

    public void setVatin(String vatin) {
        this.vatin = vatin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        String result = "";
        // Double quotes in the name become single quotes so the name cannot end the JSON string
        // early, and backslashes and line breaks are escaped. For example, Shop "A" is written as
        // Shop 'A'. The other fields are written as given.
        if (!name.isEmpty()) result += "    \"name\": \"" + Item.escapeJson(name).replace('"', '\'') + "\"";
        if (!vatin.isEmpty()) {
            if (!result.isEmpty()) result += ",\n";
            result += "    \"vatin\": \"" + vatin + "\"";
        }
        if (!emailOrPhone.isEmpty()) {
            if (!result.isEmpty()) result += ",\n";
            result += "    \"emailOrPhone\": \"" + emailOrPhone + "\"";
        }
        if (!result.isEmpty())
            result = "{ \n" + result + "\n }";
        return result;
    }

    /**
     * Only name and vatin are checked, so a client with just emailOrPhone counts as empty.
     */
    public boolean isEmpty() {
        return this.name.isEmpty() && this.vatin.isEmpty();
    }
}
