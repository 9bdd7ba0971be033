package ru.alleno.cashregister.Atol.AtolTaskObjects;

/**<br>
 * Класс для передачи информации о платежном агенте.<br>
 * Обязательно указывается для чека, в котором были использованы атрибуты платежного агента или банковского платежного агента.
 */
public class AgentInfo {
    private String[] agents;        // Атрибут признака платежного агента. если не используется - передается пустой массив
    private PayingAgent payingAgent;  // Атрибуты платежного агента. Обязательно указывается для чека с признаком платежного агента или системы
    private ReceivePaymentsOperator receivePaymentsOperator; // Атрибуты оператора по приему платежей. Обязательно указывается в чеке с признаком платежного агента или системы
    private MoneyTransferOperator moneyTransferOperator;  // данные оператора перевода. Обязательно указывается в чеке с признаком платежного агента или системы

    /**
     * Joins only the parts that are present, separated by commas, in the fixed order agents,
     * payingAgent, receivePaymentsOperator, moneyTransferOperator. The agents array and all three
     * nested objects must be non-null before this is called.
     */
    @Override
    public String toString() {
        String agentInfo = "";
        // An empty agents array adds nothing, so the "agents" key is left out entirely.
        if (agents.length != 0) {
            agentInfo += "\"agents\": [\"";
            for (String item : agents) {
                agentInfo += "\"" + item + "\"";
            }
            agentInfo += "]\"";
        }
        // A nested part is included only when its isEmpty() returns false. The comma is added only
        // if something was written before it.
        if (!payingAgent.isEmpty()) {
            if (!agentInfo.isEmpty()) agentInfo += ",";
            agentInfo += "\"payingAgent\": \"" + payingAgent + "\"";
        }
        if (!receivePaymentsOperator.isEmpty()) {
            if (!agentInfo.isEmpty()) agentInfo += ",";
            agentInfo += "\",receivePaymentsOperator\": \"" + receivePaymentsOperator + "\"";
        }
        if (!moneyTransferOperator.isEmpty()) {
            if (!agentInfo.isEmpty()) agentInfo += ",";
            agentInfo += "\",moneyTransferOperator\": \"" + moneyTransferOperator + "\"";
        }
        // Returns an empty string when no part was written, so callers can test the result with
        // isEmpty() and drop the field.
        if (!agentInfo.isEmpty())
            agentInfo = "{ \n" + agentInfo + "\n }";
        return agentInfo;
    }
    /**<br>
     * Класс для передачи информации о платежном агенте.<br>
     * Обязательно указывается для чека, в котором были использованы атрибуты платежного агента или банковского платежного агента.
     */
    private class PayingAgent {
        private String operation;
        private String[] phones;

        public PayingAgent(String operation, String[] phones) {
            this.operation = operation;
            this.phones = phones;
        }

        public String getOperation() {
            return operation;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }

        public String[] getPhones() {
            return phones;
        }

        public void setPhones(String[] phones) {
            this.phones = phones;
        }

        /**
         * Writes "operation" before "phones". Both fields must be non-null: operation may be empty
         * and phones may be a zero-length array.
         */
        @Override
        public String toString() {
            String payingAgentInfo = "";
            if (!operation.isEmpty()) {
                payingAgentInfo += "\"operation\": \"" + operation + "\"";
            }
            if (phones.length != 0) {
                if (!payingAgentInfo.isEmpty()) payingAgentInfo += ",";
                payingAgentInfo += "\"phones\": [\"";
                for (String item : phones) {
                    payingAgentInfo += "\"" + item + "\"";
                }
                payingAgentInfo += "]\"";
            }
            // Returns an empty string when neither field was written, so no empty braces appear.
            if (!payingAgentInfo.isEmpty())
                payingAgentInfo = "{ \n" + payingAgentInfo + "\n }";
            return payingAgentInfo;
        }

        public boolean isEmpty() {
            return operation.isEmpty() && phones.length == 0;
        }
    }

    /**<br>
     * Класс для передачи информации об операторе приема платежей<br>
     * Обязательно указывается для чека с признаком платежного агента или системы
     */
    private class ReceivePaymentsOperator {
        private String[] phones;

        public ReceivePaymentsOperator(String[] phones) {
            this.phones = phones;
        }

        public String[] getPhones() {
            return phones;
        }

        public void setPhones(String[] phones) {
            this.phones = phones;
        }

        /**
         * The phones array must be non-null. A zero-length array yields an empty string rather
         * than empty braces.
         */
        @Override
        public String toString() {
            String payingAgentInfo = "";
            if (phones.length != 0) {
                payingAgentInfo += "\"phones\": [\"";
                for (String item : phones) {
                    payingAgentInfo += "\"" + item + "\"";
                }
                payingAgentInfo += "]\"";
            }
            if (!payingAgentInfo.isEmpty())
                payingAgentInfo = "{ \n" + payingAgentInfo + "\n }";
            return payingAgentInfo;
        }

        public boolean isEmpty() {
            return phones.length == 0;
        }
    }

    /**<br>
     * Класс для передачи информации об операторе перевода.<br>
     * Обязательно указывается для чека с признаком платежного агента или системы.
     */
    private class MoneyTransferOperator {

        private String[] phones;
        private String name;
        private String address;
        private String vatin;

        public MoneyTransferOperator(String[] phones, String name, String address, String vatin) {
            this.phones = phones;
            this.name = name;
            this.address = address;
            this.vatin = vatin;
        }

        public String[] getPhones() {
            return phones;
        }

        public void setPhones(String[] phones) {
            this.phones = phones;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getVatin() {
            return vatin;
        }

        public void setVatin(String vatin) {
            this.vatin = vatin;
        }

        /**
         * Writes phones, name, address and vatin in that order, skipping empty ones. All four
         * fields must be non-null.
         */
        @Override
        public String toString() {
            String moneyTransferOperatorInfo = "";
            if (phones.length != 0) {
                moneyTransferOperatorInfo += "\"phones\": [\"";
                for (String item : phones) {
                    moneyTransferOperatorInfo += "\"" + item + "\"";
                }
                moneyTransferOperatorInfo += "]\"";
            }
            if (!name.isEmpty()) {
                if (!moneyTransferOperatorInfo.isEmpty()) moneyTransferOperatorInfo += ",";
                moneyTransferOperatorInfo += "\"name\": \"" + name + "\"";
            }
            if (!address.isEmpty()) {
                if (!moneyTransferOperatorInfo.isEmpty()) moneyTransferOperatorInfo += ",";
                moneyTransferOperatorInfo += "\"address\": \"" + address + "\"";
            }
            if (!vatin.isEmpty()) {
                if (!moneyTransferOperatorInfo.isEmpty()) moneyTransferOperatorInfo += ",";
                moneyTransferOperatorInfo += "\"vatin\": \"" + vatin + "\"";
            }
            // Returns an empty string when nothing was written, so no empty braces appear.
            if (!moneyTransferOperatorInfo.isEmpty())
                moneyTransferOperatorInfo = "{ \n" + moneyTransferOperatorInfo + "\n }";
            return moneyTransferOperatorInfo;
        }

        public boolean isEmpty() {
            return name.isEmpty() && address.isEmpty() && vatin.isEmpty() && (phones.length == 0);
        }
    }

}
