package pdserver;

class AccountEndpoints { // SKELETON
    static void register(PdServer server) {
    }
}
