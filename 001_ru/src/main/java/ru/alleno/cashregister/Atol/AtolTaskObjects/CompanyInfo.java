package ru.alleno.cashregister.Atol.AtolTaskObjects;

/**<br>
 * Класс, предназначенный для указания реквизитов организации или адреса места расчетов
 */
public class CompanyInfo {
    private String email;

    @Override
    public String toString() {
        // A null or empty email makes the whole result an empty string.
        String result = "";
        if (email != null && !email.isEmpty()) result += "    \"email\": \"" + email + "\"";

        if (!result.isEmpty())
            result = "{ \n" + result + "\n }";
        return result;

    }
}
