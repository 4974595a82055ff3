package com.mivetix.core.command;

import com.mivetix.api.event.Event;
import com.mivetix.api.event.EventBus;
import com.mivetix.api.permission.Permission;
import com.mivetix.api.permission.PermissionSystem;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.common.util.Preconditions;

import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gestionnaire central des commandes — façade unifiée pour toutes les opérations
 * de commande (enregistrement, exécution, annulation, macros, raccourcis).
 *
 * <p>Le gestionnaire intègre tous les sous-systèmes de commandes :</p>
 * <ul>
 *   <li>{@link CommandRegistry} — registre des définitions de commandes</li>
 *   <li>{@link CommandExecutor} — exécuteur avec validation et historique</li>
 *   <li>{@link CommandUndoManager} — gestion annuler/rétablir</li>
 *   <li>{@link CommandMacroRecorder} — enregistrement et lecture de macros</li>
 *   <li>{@link CommandShortcuts} — raccourcis clavier</li>
 * </ul>
 *
 * <p>Fonctionnalités :</p>
 * <ul>
 *   <li>Enregistrement de commandes avec validation</li>
 *   <li>Exécution avec vérification de permissions</li>
 *   <li>Annulation/répétition (undo/redo)</li>
 *   <li>Enregistrement/lecture de macros</li>
 *   <li>Raccourcis clavier</li>
 *   <li>Validation avant exécution</li>
 *   <li>Historique d'exécution</li>
 *   <li>Statistiques d'utilisation</li>
 * </ul>
 *
 * @see CommandRegistry
 * @see CommandExecutor
 * @see CommandUndoManager
 * @see CommandMacroRecorder
 * @see CommandShortcuts
 */
public final class CommandManager {

    private static final Logger log = LoggerFactory.getLogger(CommandManager.class);

    private final CommandRegistry registry;
    private final CommandExecutor executor;
    private final CommandUndoManager undoManager;
    private final CommandMacroRecorder macroRecorder;
    private final CommandShortcuts shortcuts;
    private final PermissionSystem permissionSystem;
    private final EventBus eventBus;

    // Statistiques d'utilisation par commande
    private final Map<String, UsageStats> usageStats = new ConcurrentHashMap<>();

    // ═══════════════════════════════════════════════════════════════
    //  Sous-types imbriqués
    // ═══════════════════════════════════════════════════════════════

    /**
     * Statistiques d'utilisation d'une commande.
     */
    public record UsageStats(
            long count,
            Instant lastUsed,
            double avgDurationMs
    ) {
        public UsageStats {
            Preconditions.checkArgument(count >= 0, "count must not be negative");
            Preconditions.checkNotNull(lastUsed, "lastUsed must not be null");
            Preconditions.checkArgument(avgDurationMs >= 0, "avgDurationMs must not be negative");
        }

        public static UsageStats empty() {
            return new UsageStats(0, Instant.EPOCH, 0);
        }

        public UsageStats withNewExecution(long durationMs) {
            double newAvg = (avgDurationMs * count + durationMs) / (count + 1);
            return new UsageStats(count + 1, Instant.now(), newAvg);
        }
    }

    /**
     * Événement émis avant l'exécution d'une commande.
     */
    public static final class BeforeExecuteEvent implements Event {
        private final String commandId;
        private final Map<String, Object> args;
        private boolean cancelled;

        public BeforeExecuteEvent(String commandId, Map<String, Object> args) {
            this.commandId = commandId;
            this.args = args != null ? Map.copyOf(args) : Map.of();
        }

        public String commandId() { return commandId; }
        public Map<String, Object> args() { return args; }

        @Override
        public boolean isCancelled() { return cancelled; }

        @Override
        public boolean isCancellable() { return true; }

        public void cancel() { this.cancelled = true; }
    }

    /**
     * Événement émis après l'exécution d'une commande.
     */
    public static final class AfterExecuteEvent implements Event {
        private final String commandId;
        private final CommandExecutor.ExecutionResult result;

        public AfterExecuteEvent(String commandId, CommandExecutor.ExecutionResult result) {
            this.commandId = commandId;
            this.result = result;
        }

        public String commandId() { return commandId; }
        public CommandExecutor.ExecutionResult result() { return result; }
    }

    /**
     * Événement émis lorsqu'une commande échoue.
     */
    public static final class CommandFailedEvent implements Event {
        private final String commandId;
        private final Map<String, Object> args;
        private final Throwable error;

        public CommandFailedEvent(String commandId, Map<String, Object> args, Throwable error) {
            this.commandId = commandId;
            this.args = args != null ? Map.copyOf(args) : Map.of();
            this.error = error;
        }

        public String commandId() { return commandId; }
        public Map<String, Object> args() { return args; }
        public Throwable error() { return error; }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Constructeur
    // ═══════════════════════════════════════════════════════════════

    /**
     * Construit un CommandManager avec les dépendances requises.
     *
     * @param permissionSystem système de permissions
     * @param eventBus bus d'événements
     */
    public CommandManager(PermissionSystem permissionSystem, EventBus eventBus) {
        this.permissionSystem = Preconditions.checkNotNull(permissionSystem,
                "permissionSystem must not be null");
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus must not be null");

        this.registry = new CommandRegistry();
        this.executor = new CommandExecutor(registry, permissionSystem);
        this.undoManager = new CommandUndoManager(executor);
        this.macroRecorder = new CommandMacroRecorder(executor);
        this.shortcuts = new CommandShortcuts();

        // Connecter les hooks d'exécution pour les événements
        setupExecutionHooks();
    }

    /**
     * Configure les hooks d'exécution pour émettre des événements et collecter
     * les statistiques d'utilisation.
     */
    private void setupExecutionHooks() {
        executor.addExecutionHook(new CommandExecutor.ExecutionHook() {
            @Override
            public void onBeforeExecute(String commandId, Map<String, Object> args,
                                        CommandExecutor.ExecutionContext ctx) {
                BeforeExecuteEvent event = new BeforeExecuteEvent(commandId, args);
                eventBus.post(event);
                if (event.isCancelled()) {
                    throw new java.util.concurrent.CancellationException("Command cancelled: " + commandId);
                }
            }

            @Override
            public void onAfterExecute(String commandId, CommandExecutor.ExecutionResult result,
                                       CommandExecutor.ExecutionContext ctx) {
                eventBus.post(new AfterExecuteEvent(commandId, result));
                recordExecutionStats(commandId, result.durationMs());
            }

            @Override
            public void onExecutionFailed(String commandId, Map<String, Object> args,
                                          Throwable error, CommandExecutor.ExecutionContext ctx) {
                eventBus.post(new CommandFailedEvent(commandId, args, error));
            }
        });
    }

    // ═══════════════════════════════════════════════════════════════
    //  Enregistrement de commandes
    // ═══════════════════════════════════════════════════════════════

    /**
     * Enregistre une nouvelle commande après validation.
     *
     * @param definition définition de la commande
     * @throws IllegalStateException si la définition est invalide
     */
    public void register(CommandRegistry.CommandDefinition definition) {
        Preconditions.checkNotNull(definition, "definition must not be null");

        CommandRegistry.ValidationResult validation = registry.validateCommand(definition);
        Preconditions.checkState(validation.valid(),
                "Command definition invalid: " + validation.errors());

        // Vérifier que les permissions existent
        registerPermissions(definition);

        registry.register(definition);
        log.info("CommandManager registered command: {}", definition.id());
    }

    // ═══════════════════════════════════════════════════════════════
    //  Exécution de commandes
    // ═══════════════════════════════════════════════════════════════

    /**
     * Exécute une commande par son ID avec les arguments fournis.
     *
     * @param commandId identifiant de la commande
     * @param args arguments de la commande
     * @return résultat de l'exécution (asynchrone)
     */
    public CompletableFuture<CommandExecutor.ExecutionResult> execute(String commandId,
                                                                       Map<String, Object> args) {
        Preconditions.checkNotNull(commandId, "commandId must not be null");

        Optional<CommandRegistry.CommandDefinition> optDef = registry.get(commandId);
        if (optDef.isEmpty()) {
            return CompletableFuture.completedFuture(
                    CommandExecutor.ExecutionResult.failure(commandId, args,
                            "Command not found: " + commandId));
        }

        CommandRegistry.CommandDefinition def = optDef.get();

        // Vérifier les permissions
        if (!checkPermissions(def)) {
            return CompletableFuture.completedFuture(
                    CommandExecutor.ExecutionResult.failure(commandId, args,
                            "Permission denied"));
        }

        if (macroRecorder.isRecording()) macroRecorder.recordCommand(commandId, args);
        return executor.execute(commandId, args);
    }

    /**
     * Exécute une commande avec contexte d'exécution.
     *
     * @param commandId identifiant de la commande
     * @param args arguments de la commande
     * @param ctx contexte d'exécution
     * @return résultat de l'exécution (asynchrone)
     */
    public CompletableFuture<CommandExecutor.ExecutionResult> execute(
            String commandId, Map<String, Object> args, CommandExecutor.ExecutionContext ctx) {
        if (macroRecorder.isRecording()) macroRecorder.recordCommand(commandId, args);
        return executor.execute(commandId, args, ctx);
    }

    // ═══════════════════════════════════════════════════════════════
    //  Undo / Redo
    // ═══════════════════════════════════════════════════════════════

    /**
     * Annule la dernière commande exécutée.
     *
     * @return résultat de l'annulation
     */
    public CommandExecutor.ExecutionResult undo() {
        return undoManager.undo();
    }

    /**
     * Rétablit la dernière commande annulée.
     *
     * @return résultat de la restauration
     */
    public CommandExecutor.ExecutionResult redo() {
        return undoManager.redo();
    }

    /**
     * Retourne l'historique d'exécution.
     *
     * @param limit nombre d'entrées maximum
     * @return liste des résultats d'exécution
     */
    public List<CommandExecutor.ExecutionResult> getHistory(int limit) {
        return executor.getExecutionHistory(limit);
    }

    // ═══════════════════════════════════════════════════════════════
    //  Macros
    // ═══════════════════════════════════════════════════════════════

    /**
     * Démarre l'enregistrement d'une macro.
     *
     * @param name nom de la macro
     * @return ID de la macro en cours d'enregistrement
     */
    public String startMacroRecording(String name) {
        return macroRecorder.startRecording(name);
    }

    /**
     * Arrête l'enregistrement de la macro courante.
     *
     * @return la macro enregistrée
     */
    public CommandMacroRecorder.Macro stopMacroRecording() {
        return macroRecorder.stopRecording();
    }

    /**
     * Joue une macro par son ID.
     *
     * @param id identifiant de la macro
     * @return résultat asynchrone
     */
    public CompletableFuture<Void> playMacro(String id) {
        return macroRecorder.playMacro(id);
    }

    /**
     * Récupère une macro par son ID.
     *
     * @param id identifiant de la macro
     * @return la macro, ou empty si introuvable
     */
    public Optional<CommandMacroRecorder.Macro> getMacro(String id) {
        return macroRecorder.getMacro(id);
    }

    // ═══════════════════════════════════════════════════════════════
    //  Raccourcis
    // ═══════════════════════════════════════════════════════════════

    /**
     * Lie un raccourci à une commande.
     *
     * @param shortcut raccourci à enregistrer
     */
    public void bindShortcut(CommandShortcuts.Shortcut shortcut) {
        shortcuts.bind(shortcut);
    }

    // ═══════════════════════════════════════════════════════════════
    //  Recherche et informations
    // ═══════════════════════════════════════════════════════════════

    /**
     * Retourne toutes les commandes enregistrées.
     */
    public List<CommandRegistry.CommandDefinition> getCommands() {
        return registry.getAll();
    }

    /**
     * Recherche des commandes par query textuelle.
     *
     * @param query texte de recherche
     * @return liste des commandes correspondantes
     */
    public List<CommandRegistry.CommandDefinition> searchCommands(String query) {
        return registry.search(query);
    }

    /**
     * Récupère une commande par son ID.
     *
     * @param id ID de la commande
     * @return la commande, ou empty si introuvable
     */
    public Optional<CommandRegistry.CommandDefinition> getCommand(String id) {
        return registry.get(id);
    }

    /**
     * Crée un validateur de commandes. Les paramètres ne sont pas utilisés.
     *
     * @param id ID de la commande
     * @param args arguments
     * @return validateur de commandes
     */
    public CommandValidator validateCommand(String id, Map<String, Object> args) {
        // Wrapper autour du CommandExecutor.validate pour une interface propre
        return new CommandValidator(registry, executor);
    }

    /**
     * Récupère les statistiques d'utilisation d'une commande.
     *
     * @param commandId ID de la commande
     * @return statistiques (vides si jamais exécutée)
     */
    public UsageStats getUsageStats(String commandId) {
        Preconditions.checkNotNull(commandId, "commandId must not be null");
        return usageStats.getOrDefault(commandId, UsageStats.empty());
    }

    /**
     * Calcule les top commandes les plus utilisées.
     *
     * @param limit nombre de commandes à retourner
     * @return liste des IDs de commandes triées par utilisation décroissante
     */
    public List<String> getTopCommands(int limit) {
        Preconditions.checkArgument(limit > 0, "limit must be positive");

        return usageStats.entrySet().stream()
                .sorted(Map.Entry.<String, UsageStats>comparingByValue(
                        Comparator.comparingLong(UsageStats::count).reversed()))
                .limit(limit)
                .map(Map.Entry::getKey)
                .toList();
    }

    // ═══════════════════════════════════════════════════════════════
    //  Accès interne
    // ═══════════════════════════════════════════════════════════════

    public CommandRegistry getRegistry() { return registry; }
    public CommandExecutor getExecutor() { return executor; }
    public CommandUndoManager getUndoManager() { return undoManager; }
    public CommandMacroRecorder getMacroRecorder() { return macroRecorder; }
    public CommandShortcuts getShortcuts() { return shortcuts; }

    /**
     * Arrête l'exécuteur.
     */
    public void shutdown() {
        executor.shutdown();
    }

    // ═══════════════════════════════════════════════════════════════
    //  Vérification de permissions
    // ═══════════════════════════════════════════════════════════════

    private boolean checkPermissions(CommandRegistry.CommandDefinition def) {
        if (def.requiredPermissions().isEmpty()) return true;

        for (String permission : def.requiredPermissions()) {
            if (!permissionSystem.check(permission)) {
                log.warn("Permission denied for command '{}': missing '{}'",
                        def.id(), permission);
                return false;
            }
        }
        return true;
    }

    private void registerPermissions(CommandRegistry.CommandDefinition def) {
        for (String permission : def.requiredPermissions()) {
            if (permissionSystem.getLevel(permission) == Permission.PermissionLevel.NONE) {
                log.warn("Permission '{}' required by command '{}' is not registered",
                        permission, def.id());
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Statistiques
    // ═══════════════════════════════════════════════════════════════

    private void recordExecutionStats(String commandId, long durationMs) {
        usageStats.compute(commandId, (k, v) -> {
            UsageStats current = v != null ? v : UsageStats.empty();
            return current.withNewExecution(durationMs);
        });
    }

    // ═══════════════════════════════════════════════════════════════
    //  Validateur de commandes
    // ═══════════════════════════════════════════════════════════════

    /**
     * Validateur de commandes exposé par CommandManager.
     *
     * <p>Fournit une API simplifiée pour la vérification avant exécution.</p>
     */
    public static final class CommandValidator {

        private final CommandRegistry registry;
        private final CommandExecutor executor;

        CommandValidator(CommandRegistry registry, CommandExecutor executor) {
            this.registry = registry;
            this.executor = executor;
        }

        /**
         * Vérifie si la commande existe.
         *
         * @param commandId ID de la commande
         * @return true si la commande est enregistrée
         */
        public boolean exists(String commandId) {
            return registry.get(commandId).isPresent();
        }

        /**
         * Vérifie si la commande peut être exécutée avec les arguments fournis.
         *
         * @param commandId ID de la commande
         * @param args arguments à valider
         * @return true si l'exécution est possible
         */
        public boolean canExecute(String commandId, Map<String, Object> args) {
            CommandExecutor.ValidationResult result = executor.validate(commandId, args);
            return result.valid();
        }

        /**
         * Retourne les erreurs de validation pour une commande/arguments.
         *
         * @param commandId ID de la commande
         * @param args arguments à valider
         * @return liste des erreurs
         */
        public java.util.List<String> getValidationErrors(String commandId, Map<String, Object> args) {
            CommandExecutor.ValidationResult result = executor.validate(commandId, args);
            return result.errors();
        }
    }
}
