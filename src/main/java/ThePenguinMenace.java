/*
 * Runs the game as a MIDlet and holds the static helpers that the GameView canvas calls. The
 * lifecycle methods create, show, pause, resume and tear down a single GameView kept in
 * GameView.instance. The static helpers stream length-prefixed big-endian resources, share images
 * by reference count, play MIDI data and store a 19-byte settings record in RMS. They also draw
 * shadowed text, sprites, scrolling menus and selectable lists. All of this state is static, so
 * drawMenu, updateMenu, drawList and moveSelection work on whatever setMenu or setList stored
 * last, and clearMenu or clearList drop it. Resource, music and vibration helpers reach
 * GameView.instance or GameView.midlet, so those must be set before they are called.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Only the lifecycle methods use the instance; every other member is static and shared with
 * GameView.
 */
public class ThePenguinMenace extends MIDlet {
	/**
	 * Set when quit begins, so a second quit call does nothing; startApp clears it again when it
	 * builds a fresh GameView.
	 */
	public static boolean quitting;
	/**
	 * Color of the outline or offset copy that drawText paints when bit 1 of its flags is set;
	 * setShadowColor writes all three channels together.
	 */
	public static int shadowRed;
	public static int shadowGreen;
	public static int shadowBlue;
	/**
	 * Stream opened by openResource, which every read helper below reads from, so only one
	 * resource can be read at a time.
	 */
	public static InputStream resourceStream;
	/**
	 * Bytes consumed after the 4-byte length prefix. readByte adds 1, readShort adds 2 and
	 * readBytes adds the requested size, even when readFully delivered fewer bytes.
	 */
	public static int readPosition;
	/**
	 * Value of the length prefix of the open resource, also returned by openResource.
	 */
	public static int resourceLength;
	/**
	 * Shared scratch buffer for readByte and readShort; because it is static, those calls must not
	 * run on two threads at once.
	 */
	private static byte[] scratchBytes = new byte[4];
	/**
	 * Handle from the last open in loadGame or saveGame; both close it on their normal path before
	 * returning.
	 */
	public static RecordStore recordStore;
	/**
	 * Seeded with the current time, so runs do not repeat the same sequence.
	 */
	public static Random random = new Random(System.currentTimeMillis());

	// --- Menu state ---
	public static int menuPadding, menuGap;
	/**
	 * Inner fill of the two-tone scroll arrows in drawMenu and drawList, painted over a triangle
	 * drawn in the text color.
	 */
	public static int highlightRed, highlightGreen, highlightBlue;
	/**
	 * Outer color of the scroll arrows. It is drawn first at full menuPadding length, so it shows
	 * as a rim around the smaller highlight triangle.
	 */
	public static int textRed, textGreen, textBlue;
	/**
	 * Extra pixels added to the font height for each menu row and list row.
	 */
	public static int lineSpacing;
	/**
	 * Color of the selected row in scrolling list mode.
	 */
	public static int selectedRed, selectedGreen, selectedBlue;
	/**
	 * Color of the row at listHover when that row is not also the selected one.
	 */
	public static int hoverRed, hoverGreen, hoverBlue;
	/**
	 * Color of rows flagged in listDisabled; drawList applies it after the selected and hover
	 * colors, so it overrides both.
	 */
	public static int disabledRed, disabledGreen, disabledBlue;
	/**
	 * skipDisabledItemsFlag makes vertical moves in moveSelection step over disabled rows.
	 * noWordSpacing makes wrapText join words without a space and count no space width.
	 */
	public static boolean skipDisabledItemsFlag, noWordSpacing;
	/**
	 * Rows drawn by drawMenu; setMenu sets them and clearMenu drops them.
	 */
	public static String menuItems[];
	/**
	 * menuFlags bits: 1 centers each row horizontally, 2 centers the whole block vertically when
	 * it fits, and 4 enables key scrolling in updateMenu and the arrows in drawMenu.
	 */
	public static int menuX, menuY, menuWidth, menuHeight, menuFlags;
	public static Font menuFont;
	/**
	 * menuStyle is passed to drawText as its shadow flags for every row.
	 */
	public static int menuStyle, menuRed, menuGreen, menuBlue;
	/**
	 * Pixel offset of the first row from menuY. It is positive only when vertical centering pushes
	 * the rows down, and it never goes above 0 or below menuScrollMin once scrolled.
	 */
	public static int menuScroll;
	/**
	 * Flipped every 500 time units by tickAnimation. The up arrows show on one phase and the down
	 * arrows on the other, so the two blink alternately.
	 */
	public static boolean blinkOn;
	/**
	 * Lowest menuScroll allowed, equal to menuHeight minus the total row height. When the rows
	 * fit, this is positive, so the down arrow's menuScroll > menuScrollMin test stays false.
	 */
	public static int menuScrollMin;
	/**
	 * When set, drawMenu widens its clip by twice menuPadding and places the arrows to the right
	 * of the menu instead of inside its width.
	 */
	public static boolean menuWrap;
	/**
	 * Time accumulated toward the next blinkOn toggle.
	 */
	public static int tickCounter;

	// --- List state ---
	public static String listItems[];
	/**
	 * Icon ids per row: listIcons for the selected row (and the single row in screen mode),
	 * listIconsAlt for the others. Each array must cover every row index that gets drawn.
	 */
	public static short listIcons[], listIconsAlt[];
	/**
	 * Icon drawn over disabled rows. A negative value means none, and then setList and clearList
	 * skip preloading and unloading it.
	 */
	public static short listSelectIcon;
	/**
	 * Per-row disabled flags, or null when no row is disabled.
	 */
	public static boolean listDisabled[];
	/**
	 * listFlags bits: 1 centers horizontally, 2 selects screen mode (one row at a time with
	 * left/right arrows, moved by key bits 4 and 8), and 4 lets moveSelection wrap from one end to
	 * the other.
	 */
	public static int listX, listY, listWidth, listHeight, listFlags;
	public static Font listFont;
	public static int listStyle, listRed, listGreen, listBlue;
	/**
	 * Pixel offset of the first row from listY in scrolling mode. drawList changes it each frame
	 * until the selected row is in view.
	 */
	public static int listScroll;
	/**
	 * listHover is -1 when no row is hovered.
	 */
	public static int listSelected, listHover;
	/**
	 * Lowest listScroll before the last non-null row would leave the bottom edge: listHeight minus
	 * the height of all non-null rows.
	 */
	public static int listScrollMin;

	// --- Localization tables ---
	public static byte languageIndex;
	/**
	 * Set by loadSettings when the stored language byte is out of range and GameView.detectLocale
	 * returns false.
	 */
	public static boolean languageFallback;
	/**
	 * The order of these codes fixes the column order of every text table below, so index 0 is
	 * English through index 4 for Spanish, and languageIndex picks the column.
	 */
	public static final String langCodes[] = { "en", "fr", "de", "it", "es" };
	/**
	 * Its length is the bound loadSettings checks languageIndex against.
	 */
	public static final String languageNames[] = { "English", "Français", "Deutsch", "Italiano", "Español" };
	public static final String yesTexts[] = { "Yes", "Oui", "Ja", "Si", "Sí" };
	public static final String noTexts[] = { "No", "Non", "Nein", "No", "No" };
	public static final String backTexts[] = { "Back", "Retour", "Zurück", "Indietro", "Atrás" };
	public static final String okTexts[] = { "Ok", "Ok", "Ok", "Ok", "Ok" };
	public static final String cancelTexts[] = { "Cancel", "Annuler", "Abbrechen", "Annulla", "Cancelar" };
	public static final String removeTexts[] = { "Remove", "Effacer", "Remove", "Remove", "Remove" };
	public static final String pauseTexts[] = { "Pause", "Pause", "Pause", "Pausa", "Pausa" };
	public static final String waitTexts[] = { "Please wait…", "Veuillez patienter…", "Bitte warten...", "Attendere prego...", "Por favor, espere..." };
	public static final String memoryTexts[] = { "Free some memory!", "Libérez de la mémoire !", "Sorgen Sie für mehr Speicherplatz!", "E’ necessario maggior spazio di memoria!", "¡Libera algo de memoria!" };
	public static final String offTexts[] = { "Off", "Désactivé", "Aus", "Disattivato", "Desactivado" };
	public static final String lowTexts[] = { "Low", "Bas", "Leise", "Basso", "Bajo" };
	public static final String normalTexts[] = { "Normal", "Normal", "Normal", "Normale", "Normal" };
	public static final String onTexts[] = { "On", "Activé", "Ein", "Attivato", "Activado" };
	public static final String quitPromptTexts[] = { "Do you want to quit?", "Voulez-vous quitter ?", "Möchten Sie das Spiel beenden?", "Preferisci terminare il gioco?", "¿Quieres abandonar?" };
	public static final String backPromptTexts[] = { "Do you want to go back to the main menu?", "Voulez-vous revenir au menu principal ?", "Möchtest du zurück ins Hauptmenü?", "Tornare al menu principale?", "¿Quieres volver al menú principal?" };
	public static final String resetTexts[] = { "Reset game", "Réinitialiser", "Zurücksetzen", "Ripristina", "Restablecer juego" };
	public static final String deletePromptTexts[] = { "Do you really want to delete all your saves?", "Voulez-vous vraiment effacer toutes vos sauvegardes ?", "Möchtest du wirklich alle gespeicherten Spiele löschen?", "Eliminare tutti i dati salvati?", "¿Estás seguro que quieres borrar todos los datos?" };
	public static final String playTexts[] = { "Play", "Jouer", "Spielen", "Gioca", "Juegar" };
	public static final String highScoresTexts[] = { "HighScores", "HighScores", "High Scores", "Punteggi massimi", "Puntuación máxima" };
	public static final String optionsTexts[] = { "Options", "Options", "Optionen", "Opzioni", "Opciones" };
	public static final String soundTexts[] = { "Sound", "Son", "Sound", "Audio", "Sonido" };
	public static final String vibratorTexts[] = { "Vibrator", "Vibreur", "Vibration", "Vibratore", "Vibrador" };
	public static final String helpTexts[] = { "Help", "Aide", "Hilfe", "Aiuto", "Ayuda" };
	public static final String controlsTexts[] = { "Controls", "Contrôles", "Steuerung", "Comandi", "Controles" };
	public static final String instructionsTexts[] = { "Instructions", "Instructions", "Anleitung", "Istruzioni", "Instrucciones" };
	public static final String creditsTexts[] = { "Credits", "Crédits", "Credits", "Credits", "Credits" };
	public static final String quitTexts[] = { "Quit", "Quitter", "Beenden", "Esci", "Abandonar" };
	public static final String languageTexts[] = { "Language", "Langue", "Sprache", "Lingua", "Idioma" };
	/**
	 * '=' in this and later texts is the forced line break that wrapText splits on. A doubled '=='
	 * produces an empty line between the parts.
	 */
	public static final String controlsHelp[] = { "Use directional pad (or 2, 8, 4, 6) to move Leo and Flex.=Use action key (or 5) to whip Flex strait forward, or to grapple around (on grapple tiles). Long Up and Down slightly moves the camera.", "Déplacer Léo et Flex avec le pad directionnel ou 2, 8, 4, 6.=Lancer Flex tout droit avec la touche action ou 5, ou bien comme grappin (depuis et sur les cases grappin uniquement).=Haut et Bas longs permettent de légèrement déplacer la caméra.", "Mit Hilfe der Richtungstasten (oder 2, 8, 4, 6) Leo und Flex bewegen.= Mit der Action-Taste (oder 5) Flex geradeaus schleudern, oder greifen (auf Greiferplatten). Durch langes Drücken auf die Aufwärts- und Abwärtstasten wird die Kamera leicht bewegt.", "Utilizzare il pad direzionale (o 2, 8, 4, 6) per spostare Leo e Flex.=Tasto action (o 5) per lanciare Flex in avanti o per usarlo come rampino (unicamente sulle caselle rampino). Su e Giù tenuto lungo sposta leggermente la camera.", "Utiliza la tecla direccional (o 2, 8, 4, 6) para desplazar a Leo y Flex.=Utiliza la tecla acción o 5 para lanzar a Flex, o para luchar (sobre cajas lanzadera). Pulsa durante un rato las teclas de Arriba y abajo para desplazar ligeramente la cámara."};
	public static final String missionBrief[] = { "Your mission's brief:=- Stop the metal scraps from exiting the room.=- Move the crates on the blue pipe to destroy the system.=- Run for your life through the exit door before the room explodes.=- Pause key allows for moving the camera through the entire level.", "Votre mission :=- Empêcher la ferraille de sortir de la salle.=- Déplacer les caisses sur le tuyau bleu pour bloquer le système.=- Prendre ses pattes à son bec pour trouver la sortie avant l'explosion.=- La touche Pause permet de voir la totalité de la salle.", "Ihre Aufgabe:=- Verhindern, dass der Schrott aus dem Raum gelangt.=- Die Kisten auf dem blauen Rohr verschieben, um das System zu zerstören.=- Rennen Sie durch den Ausgang um Ihr Leben, bevor der Raum explodiert.=- Mit der Pause-Taste kann die Kamera durch den ganzen Level bewegt werden.", "Missione:=- Impedire alla ferraglia di uscire dal locale.=- Sposta le casse sul tubo blu per ingolfare il sistema.=- Tagliare la corda al più presto e uscire prima che salti tutto per aria.=- Il tasto pausa permette di muovere la camera per tutto il livello.", "Tu misión:=- Evitar que la chatarra salga de la habitación.=- Desplaza las cajas sobre el tubo azul para destruir el sistema.=- Salva el pellejo atravesando la puerta de salida antes de que explote la habitación.=- La tecla de pausa permite desplazar la cámara por todo el nivel." };
	public static final String levelName1[] = { "1 - Hello", "1 - Hello", "1 - Hallo", "1 - Hello", "1- Hola" };
	public static final String levelName2[] = { "2 - To Flex or not to Flex", "2 - To Flex or not to Flex", "2 - Flexen oder nicht Flexen", "2 - To Flex or not to Flex", "2- Flex o no Flex" };
	public static final String levelName3[] = { "3 - Boing Flap", "3 - Boing Flap", "3 - Boing Flap", "3 - Boing Flap", "3 - Boing Flap" };
	public static final String levelName4[] = { "4 - Die Penguins Die", "4 - Mort aux Pingouins", "4 - Tod den Pinguinen", "4 - Morite pinguini, morite", "4 - Muerte a los pingüinos" };
	public static final String levelName5[] = { "5 - Metallic Trick", "5 - Métal Brutal", "5 - Metallic Trick", "5 - Trucco metallico", "5 - Trampa metálica" };
	/**
	 * allTexts lists the level name tables in declaration order (levelName8 before levelName7 and
	 * so on), so a getText index is a position in allTexts, not the number in the level name.
	 */
	public static final String levelName8[] = { "8 - AeroLeo", "8 - AéroLéo", "8 - AeroLeo", "8 - AeroLeo", "8 - AeroLeo" };
	public static final String levelName7[] = { "7 - Beak Buster", "7 - Prise de Bec", "7 - Schnabelbrecher", "7 - Becco in volata", "7 - Salto Beak Buster" };
	public static final String levelName9[] = { "9 - From A to Z", "9 - D'un bout à l'autre", "9 - Von A bis Z", "9 - Dalla A alla Z", "9 - De la A a la Z" };
	public static final String levelName12[] = { "12 - Antiflexi de Leo", "12 - Antiflexi de Léo", "12 - Antiflexi de Leo", "12 - Antiflexi di Leo", "12 - Antiflexi de Leo" };
	public static final String levelName11[] = { "11 - Four Seasons", "11 - Quatre Saisons", "11 - Vier Jahreszeiten", "11 - Quattro stagioni", "11 - Cuatro Estaciones" };
	public static final String levelName6[] = { "6 - Flying Carpets", "6 - Tapis Volants", "6 - Fliegende Teppiche", "6 - Tappeti volanti", "6 - Alfombras voladoras" };
	public static final String levelName10[] = { "10 - A-Maze-Inc", "10 - Labyrinthe", "10 - Labyrinth", "10 - Labirintico", "10 - Laberinto " };
	public static final String intro1[] = { "Ahaa, so this is where they're building their damned machine…", "Alors c'est ici qu'ils fabriquent leur fichue machine…", "Aha, hier bauen sie also ihre verdammte Maschine…", "Ah-ha, ecco dove costruiscono la dannata macchina…", "Ahaa, entonces es aquí donde fabrican su maldita máquina…" };
	public static final String intro2[] = { "Yes, start by looking around using LEFT and RIGHT.", "Oui, pour commencer à explorer, va à DROITE et à GAUCHE.", "Ja, sieh dich mit LINKS und RECHTS erst einmal um.", "Sì, dai un’occhiata in giro andando a SINISTRA e a DESTRA.", "Sí, para empezar a explorar, utiliza IZQUIERDA y DERECHA." };
	public static final String dialogue01[] = { "Look, an EXIT door! It is closed.", "Tiens, une porte EXIT ! Elle est fermée.", "Oh, eine Ausgangstür! Sie ist geschlossen.", "Guarda, un porta di USCITA! Ma è chiusa.", "Mira, ¡una puerta de SALIDA! Está cerrada." };
	public static final String dialogue02[] = { "Don't worry, we'll escape through it if it gets too hot in here…", "T'inquiète, elle nous permettra de nous échapper tout à l'heure si y'a le feu aux poudres…", "Keine Sorge, durch die Tür können wir fliehen, wenn es hier drin zu heiß wird…", "Niente paura, è di là che usciremo quando comincerà a fare caldo…", "No te preocupes, escaparemos a través de la puerta si empieza a hacer demasiado calor aquí…" };
	public static final String dialogue03[] = { "Hey, what should I do... fall??? You remember that my flying ability is ridiculous, jumping isn't my specialty either…", "Hey je fais quoi là, je tombe ? Tu te souviens que je ne vole pas, et que question saut c'est pas ça non plus…", "He, was soll ich tun… vielleicht fallen? Du weißt doch, dass ich kein toller Flieger bin, und Springen ist auch nicht meine Spezialität…", "Che dovrei fare, cadere??? Sai che volo meno di un pollo, e non sono nemmeno campione di salto…", "Hey, ¿qué hago pues… caerme? Recuerda que mis habilidades para volar son ridículas, y saltar tampoco es mi especialidad…" };
	public static final String dialogue04[] = { "Go ahead, no worries; I can see a SPRING down there that will allow us to bounce back up if necessary.", "Vas-y, pas de souci, je vois un RESSORT là-dessous qui te permettra de remonter au besoin.", "Weiter, keine Angst, da unten sehe ich ein FEDER, die uns im Notfall wieder hochschleudert.", "Buttati, niente paura, vedo una MOLLA laggiù che ci farà rimbalzare su se occorre.", "Adelante, no te preocupes; puedo ver un MUELLE ahí abajo que nos permitirá rebotar en caso necesario." };
	public static final String dialogue05[] = { "A penguin, HURRY, push ACTION (or 5) to slap him! It will be our little bonus…", "Un pingouin, vite, appuie sur ACTION (ou 5) pour le dézinguer ! Ce sera notre bonus…", "Ein Pinguin, SCHNELL, drück ACTION (oder 5), um ihm eine zu verpassen! Das wird unser Bonus…", "Un pinguino, presto, premi ACTION (o 5) per tramortirlo! Sarà il nostro bonus…", "Un pingüino, DATE PRISA, pulsa ACCIÓN (ó 5) para DARLE UNA BOFETADA! Será nuestro bonus…" };
	public static final String dialogue06[] = { "So this is the ASSEMBLY LINE! If I get this right, the metal scraps enter from here...", "La fameuse CHAINE de MONTAGE ! Les pièces arrivent donc par ici…", "Das berühmte MONTAGEBAND! Wenn ich das richtig sehe, kommt der Schrott hier an…", "Toh, la CATENA DI MONTAGGIO! Se non mi sbaglio, la ferraglia dovrebbe entrare da qui...", "¡Así que esta es la CADENA DE MONTAJE! Las piezas de metal entran por aquí…" };
	public static final String dialogue07[] = { "… yes, and they exit the room through the BLUE PIPE.", "… oui, et elles sont absorbées par le TUYAU BLEU.", "… und verschwindet durch das BLAUE ROHR.", "…già, e viene espulsa attraverso il TUBO BLU.", "… sí, y salen de la habitación mediante el TUBO AZUL." };
	public static final String dialogue08[] = { "We must destroy this evil machine!", "Faut qu'on casse ce truc infernal !", "Wir müssen diese teuflische Maschine zerstören!", "Dobbiamo distruggere questa macchina infernale!", "¡Tenemos que destruir esta malvada máquina!" };
	public static final String dialogue09[] = { "I know what we'll do! Let's push this CRATE in the PIPE, it will destroy the system!", "Tu sais quoi, on va pousser cette CAISSE dans le TUYAU, ça va bloquer la machine !", "Ich weiß, was wir machen! Wir schieben diese KISTE ins ROHR, dadurch wird das System zerstört!", "So come fare! Spingiamo questa CASSA nel TUBO, ingolferemo la macchina!", "¡Ya sé lo que haremos! Vamos a empujar esta CAJA hacia el TUBO, ¡destruirá el sistema!" };
	public static final String dialogue10[] = { "Pushing the ACTION key right?", "En appuyant sur ACTION, c'est ça ?", "Mit der ACTION Taste, richtig?", "Premendo su ACTION, giusto?", "Pulsando la tecla ACCIÓN ¿verdad?" };
	public static final String dialogue11[] = { "Precisely!", "Précisément !", "Genau!", "Esatto!", "¡Exacto!" };
	public static final String dialogue12[] = { "SCHBLIM BLAM, the Apocalypse is near! EVERYTHING IS ABOUT TO BLOW ! Run Leo, RUN to the EXIT door!", "SCHBLIM BLAM, l'Apocalypse est proche ! TOUT VA PETER ! Vite, retournons à la porte EXIT.", "SCHBLIM BLAM, die Apokalypse ist nahe! ALLES GEHT IN DIE LUFT! Lauf Leo, SCHNELL zum Ausgang!", "PATAPUM, arriva l’Apocalisse! STA PER SALTARE TUTTO! Corri Leo, CORRI verso la porta di USCITA!", "¡SCHBLIM BLAM, el Apocalipsis está cerca! ¡VA A SALTAR TODO POR LOS AIRES! Corre Leo, CORRE hacia la puerta de SALIDA!" };
	public static final String dialogue13[] = { "Use the SPRINGS to bounce back up!", "Utilise les RESSORTS pour remonter !", "Benutz die FEDERN um wieder hoch zu springen!", "Sfrutta le MOLLE per rimbalzare!", "¡Utiliza los MUELLES para rebotar!" };
	public static final String dialogue14[] = { "Watch out! Do not fall in the PIPE, it would crush us in a second!", "Attention à ne pas tomber dans le TUYAU, il nous broierait en moins de deux.", "Achtung! Fall nicht ins ROHR, dort würden wir sofort zerquetscht!", "Occhio a non cadere nel TUBO, ti stritolerebbe in un attimo!", "¡Cuidado! ¡No te caigas en el TUBO, nos aplastará en un segundo!" };
	public static final String dialogue15[] = { "Check out the METER in the top right corner. We must demolish this room before the foreman has checked the displayed number of metal scraps.", "Vise un peu le COMPTEUR en haut à droite, il faut tout casser avant que le contre-maître ait atteint son quota de ferraille.", "Achte auf den ZÄHLER rechts oben in der Ecke. Wir müssen den Raumzerstören, ehe der Vorarbeiter die Zahl der Schrotteile abgelesen hat.", "Controlla il CONTATORE sull’angolo in alto a destra. Dobbiamo distruggere il locale prima che il caposquadra raggiunga la sua quota di ferraglia.", "Verifica el CONTADOR en la esquina superior derecha. Tenemos que derribar esta habitación antes de que el capataz compruebe el número mostrado de piezas de metal." };
	public static final String dialogue16[] = { "Great! We have destroyed the first room! Let's see what we have here…", "Bravo ! On a réussi à détruire la salle précédente. Passons à celle-ci…", "Super! Den ersten Raum haben wir zerstört! Mal sehen, was hier ist…", "Evviva! Abbiamo distrutto il primo locale. E qui cosa ci sarà…", "¡Genial! ¡Hemos destruido la primera habitación! Vamos a ver qué tenemos aquí…" };
	public static final String dialogue17[] = { "Leo, throw me as a lasso from this GRAPPLE tile pushing the ACTION key.", "Léo… Utilise-moi comme un lasso depuis cette case GRAPPIN en appuyant sur la touche ACTION.", "Leo, wirf mir von dieser GREIFER-Platte aus ein Lasso zu, drück dazu ACTION.", "Leo, lanciami un lasso da questa casella RAMPINO premendo su ACTION .", "Leo, lánzame como un lazo desde esta caja LANZADERA pulsando la tecla ACCIÓN." };
	public static final String dialogue18[] = { "Huh?", "Hein ?", "Hä?", "Eh?", "¿Qué?" };
	public static final String dialogue19[] = { "Come on… Aim at another GRAPPLE tile with the cursor, push ACTION again and whizz, I'll get you there in a second!", "Oui, vise une autre case GRAPPIN avec le curseur, appuie à nouveau sur ACTION et whizz, en un clin d'oeil je t'y propulse !", "Mach schon… Ziele mit dem Cursor auf eine andere GREIFER-Platte, drücke noch mal ACTION und zack, habe ich dich!", "Avanti… Mira a un’altra casella RAMPINO con il cursore, premi ACTION di nuovo e fiondati, ti ci porto in un secondo!", "¡Vamos… Busca otra caja LANZADERA con el cursor, pulsa ACCIÓN otra vez y sal zumbando, te pillaré en un segundo!" };
	public static final String dialogue20[] = { "OK my useful friend, I'll try it immediately.", "Ca marche mon petit Flex, j'essaie tout de suite.", "OK, mein nützlicher Freund, ich versuch' es sofort!", "OK amico, ci provo subito.", "Esto funciona mi querido amigo, lo probaré de inmediato." };
	public static final String dialogue21[] = { "A small step for me, a giant leap for the chikenkind!", "Un petit pas pour moi ; un pas de géant pour le poulailler !", "Ein kleiner Schritt für mich, ein Riesenschritt für die Hühnerwelt!", "Un piccolo passo per me, un passo da gigante per tutto il pollame!", "¡Un pequeño paso para mí, un paso de gigante para el gallinero!" };
	public static final String dialogue22[] = { "Hey! Over here! Remember you can move and change direction in the air.", "Eh ! Oh ! Léo ! Souviens-toi que tu peux te déplacer et nous orienter en vol.", "He! Hier drüben! Denk dran, du kannst beim Fliegen die Richtung ändern.", "Ehi! Di qua! Ricorda che puoi spostarti e cambiare direzione a mezz’aria.", "¡Eh! ¡Por aquí! Acuérdate que puedes desplazarte y cambiar de dirección en el aire." };
	public static final String dialogue23[] = { "You very well know I can't fly…", "Mais tu sais bien que je ne peux pas voler…", "Du weißt genau, dass ich nicht fliegen kann…", "Lo sai bene che non so volare…", "Sabes muy bien que no puedo volar…" };
	public static final String dialogue24[] = { "…sure…=I am talking about the bouncing, the falling…", "…mais oui…=Je te parle des rebonds sur les RESSORTS, des chutes…", "Klar… =Ich meine das Hüpfen auf den FEDERN beim Fallen…", "…lo so, lo so…=Sto parlando di cadere e rimbalzare…", "… que sí…= Te estoy hablando de rebotar, la caída…" };
	public static final String dialogue25[] = { "Ooooh K Flex! I'll think about it.", "Aaaah OK ! J'y penserai très cher Flex.", "OK, Flex! Ich werd dran denken.", "Okkei Flex! Me ne ricorderò.", "¡Aaaaah Ok Flex! Lo pensaré." };
	public static final String dialogue26[] = { "It's bizarre; there are wooden AND iron crates…", "C'est bizarre, il y a des caisses en bois et d'autres en métal… ", "Komisch, es gibt Kisten aus Holz und welche aus Metall…", "Che strano; ci sono casse di legno E di ferro…", "Es extraño; hay cajas de madera Y de hierro…" };
	public static final String dialogue27[] = { "Did you say BIZARRE ?!?!", "Vous avez dit BIZARRE ?!?!", "Sagtest du KOMISCH?!?!?!", "Strano? Hai detto STRANO?!?!", "¿Has dicho EXTRAÑO?!?!" };
	public static final String dialogue28[] = { "You don't have to ice all the penguins, it is BONUS baby.", "T'es pas obligé de refroidir tous les pingouins, c'est du BONUS.", "Du musst nicht alle Pinguine einfrieren, das ist nur ein BONUS.", "Non c’è bisogno di congelare tutti i pinguini, questo è un BONUS baby.", "No tienes que congelar a todos los pingüinos, es un BONUS." };
	public static final String dialogue29[] = { "I sometimes wonder who's in charge. Or do I?", "Des fois je me demande qui décide ? C'est toi ou c'est moi ?", "Manchmal frage ich mich, wer hier zu bestimmen hat. Du oder ich?", "A volte mi domando proprio chi comanda qui. Eh?", "A veces me pregunto quién está al mando. ¿Acaso soy yo?" };
	public static final String dialogue30[] = { "Have you noticed that the red CONVEYOR BELTS are too fast for me?", "Tu as vu que les TAPIS rouges sont trop rapides pour moi ?", "Hast du bemerkt, dass die roten FÖRDERBÄNDER zu schnell für mich sind?", "Non vedi che i NASTRI TRASPORTATORI sono troppo veloci per me?", "¿Te has dado cuenta que las CINTAS TRANSPORTADORAS rojas son demasiado rápidas para mí? " };
	public static final String dialogue31[] = { "Then choose the right ones to avoid moon walking…", "Bah fais les bons choix alors !", "Dann such dir die richtigen aus, damit du nicht auf der Stelle läufst…", "Basta scegliere quelli gusti…", "Entonces elige las correctas para evitar irte hacia atrás..." };
	public static final String dialogue32[] = { "Something seems fishy in here…", "Les apparences sont trompeuses…", "Irgendetwas stimmt hier nicht…", "Qui gatta ci cova…", "Huele a chamusquina aquí…" };
	public static final String dialogue33[] = { "I hate it when it looks like an easy job.", "Je n'aime pas quand ça a l'air trop facile.", "Gefällt mir gar nicht, wenn es so leicht aussieht.", "Odio quando tutto sembra troppo facile.", "Lo odio cuando parece que es muy fácil." };
	public static final String dialogue34[] = { "Having fun mister Icarus?", "Alors Icare on s'amuse bien ?", "Na Ikarus, macht's Spaß?", "Ti stai divertendo signor Icaro?", "¿Te lo estás pasando bien Sr. Icarus?" };
	public static final String dialogue35[] = { "Don't you burn your wings insisting on one path, there are others…", "Ne te brûle pas les ailes en insistant, il y a plusieurs chemins.", "Verbrenn dir auf diesem Weg nicht die Flügel, es gibt noch andere…", "Non bruciarti le ali, se non va in un modo andrà in un altro…", "No te quemes las alas insistiendo en este camino, hay muchos otros…" };
	public static final String dialogue36[] = { "If I'm on a GRAPPLE tile, and you with to throw Flex straight ahead…", "Si je suis sur une case GRAPPIN et tu veux lancer Flex tout droit…", "Wenn ich auf einer GREIFER-Platte bin und du FLEX geradeaus schleudern willst...", "Se mi trovo in una casella RAMPINO e tu vuoi lanciare avanti Flex…", "Si estoy sobre una caja LANZADERA, y tú quieres lanzar a Flex todo recto…" };
	public static final String dialogue37[] = { "…push ACTION key again, and I'll stretch eyes closed, head first!", "…appuie à nouveau sur ACTION et je partirai la tête la première. ", "… drück noch einmal auf die ACTION Taste und los geht's!", "…premi ACTION di nuovo, e mi lancerò a occhi chiusi e testa bassa!", "… pulsa la tecla ACCIÓN otra vez, ¡saldré disparado con los ojos cerrados y de cabeza!" };
	public static final String dialogue38[] = { "Take your time and look around the room before rushing into battle.", "Prend le temps de regarder la salle avant de te lancer…", "Sieh dich im Raum um, bevor du dich ins Getümmel stürzt…", "Controlla bene il locale prima di buttarti nella mischia.", "Tómate tu tiempo para observar la habitación antes de lanzarte a la batalla." };
	public static final String dialogue39[] = { "Ooh, noo, I dont wanna...", "Mais... Euuuh... j'aime pas...", "Äh..., ich will ab nicht...", "Oh nooo, non voglio...", "Oh no, no quiero..." };
	public static final String dialogue40[] = { "You'll do as I say!", "Un point c'est tout !", "Mach schon!", "Fai come ti dico!", "¡Harás lo que yo te diga!" };
	public static final String dialogue41[] = { "Leo, if my head touches a GRAPPLE tile, I'll hang on to it… even during a fall… Take advantage of it!", "Léo, il suffit que ma tête touche une case GRAPPIN pour que je m'accroche… Profites-en…", "Leo, wenn mein Kopf eine Greiferplatte berührt, bleibe ich daran hängen… auch beim Fallen… Nutz das aus!", "Leo, mi basta toccare una casella RAMPINO con la testa per rimanerci appeso… anche in caduta… Approfittane!", "Leo, si mi cabeza toca una caja LANZADERA, me agarraré a ella… incluso durante la caída… ¡Apróvechala!" };
	public static final String dialogue42[] = { "Ouaaahh ïaaaah ïaaaah ïaaaah ïaaaaaah… Where is Jane?", "Ouaaahh ïaaaah ïaaaah ïaaaah ïaaaaaah… Où est Jane ?", "Aaaaaiiiiaaaaiiiiiaaaaaaahhhh... Wo ist Jane?", "Ouaaahh ïaaaah ïaaaah ïaaaah ïaaaaaah… Dov’è Jane?", "Ouaaahh ïaaaah ïaaaah ïaaaah ïaaaaaah… ¿Dónde está Jane?" };
	public static final String dialogue43[] = { "All roads lead to Roma, let's destroy this damned machine! I believe I can FLY!", "Tous les chemins mènent à Rome, détruisons cette damned machine ! I believe I can FLY !", "Alle Wege führen nach Rom, los, zerstören wir die verdammte Maschine! I believe I can FLY!", "Tutte le strade portano a Roma, distruggiamo questa dannata macchina! I believe I can FLY!", "¡Todos los caminos conducen a Roma, vamos a destruir esta maldita máquina! ¡Creo que puedo VOLAR!" };
	public static final String dialogue44[] = { "I believe I can touch the SKY! We nearly made it! Without this metal junk, Dr. Ping cannot build his machine anymore!", "I believe I can touch the SKY ! On a presque réussi ! Sans cette ferraille, Dr. Ping ne peut plus construire sa machine !", "I believe I can touch the SKY! Wir haben's fast geschafft. Ohne den Schrott kann Dr. Ping seine Maschine nicht mehr bauen!", "I believe I can touch the SKY! È quasi fatta! Senza questa ferraglia il Dr. Ping non potrà costruire la sua macchina!", "¡Creo que puedo tocar el CIELO! ¡Casi lo hemos conseguido! Sin esta chatarra, el Dr. Ping no podrá construir nunca más su máquina!" };
	public static final String dialogue45[] = { "The entire factory is about to blow! We destroyed every single room! Let's get out of here before ending on sticks in a plate!!!", "L'usine entière va exploser, Léo ! On a réussi à tout détruire ! Tirons-nous vite fait d'ici avant de finir en brochettes !!!", "Die ganze Fabrik fliegt in die Luft! Wir haben alle Räume zerstört! Raus hier, bevor wir am Bratspieß enden!!!", "La fabbrica sta per saltare! Abbiamo distrutto tutti i locali. Fuori di qui prima che ci faccia in spiedini!", "¡La fábrica entera está a punto de explotar! Hemos conseguido destruir todas las habitaciones! ¡Salgamos de aquí antes de que acabemos como pinchitos!" };
	/**
	 * replacePlaceholder fills the '$' slot: replaceNumber(roomDestroyed[0], 3) gives "Room 3
	 * destroyed!".
	 */
	public static final String roomDestroyed[] = { "Room $ destroyed!", "Salle $ détruite !", "Raum $ zerstört!", "Locale $ distrutto!", "¡Habitación $ destruida!" };
	public static final String bonusAlertTexts[] = { "Alert Bonus", "Bonus Alerte", "Alarmbonus", "Bonus Allerta", "Alerta Bonus" };
	public static final String totalTexts[] = { "COMBINED TOTAL", "TOTAL CUMULE", "GESAMTSUMME", "TOTALE ACCUMULATO", "TOTAL ACUMULADO" };
	public static final String scoreTexts[] = { "Score", "Score", "Punktestand", "Score", "Puntuación" };
	public static final String pointsTexts[] = { "pts", "pts", "Punkte", "punti", "pts" };
	public static final String roomTexts[] = { "Room", "Salle", "Raum", "Locale", "Habitación" };
	/**
	 * After replaceNumber with 1200, wrapText on the English entry gives "New Highscore!", an
	 * empty line from '==', then "1200 pts", provided each part fits maxWidth.
	 */
	public static final String highscoreTexts[] = { "New Highscore!==$ pts", "Nouveau Highscore !==$ pts", "Neuer Highscore!==$ Punkte", "Nuovo Highscore!==$ punti", "¡Nuevo Record!==$ pts" };

	// Globally indexed text table (used with getText()).
	public static final String allTexts[][] = { yesTexts, noTexts, backTexts, okTexts, cancelTexts, removeTexts, pauseTexts, waitTexts, memoryTexts, offTexts, lowTexts, normalTexts, onTexts, quitPromptTexts, backPromptTexts, resetTexts, deletePromptTexts, playTexts, highScoresTexts, optionsTexts, soundTexts, vibratorTexts, helpTexts, controlsTexts, instructionsTexts, creditsTexts, quitTexts, languageTexts, controlsHelp, missionBrief, levelName1, levelName2, levelName3, levelName4, levelName5, levelName8, levelName7, levelName9, levelName12, levelName11, levelName6, levelName10, intro1, intro2, dialogue01, dialogue02, dialogue03, dialogue04, dialogue05, dialogue06, dialogue07, dialogue08, dialogue09, dialogue10, dialogue11, dialogue12, dialogue13, dialogue14, dialogue15, dialogue16, dialogue17, dialogue18, dialogue19, dialogue20, dialogue21, dialogue22, dialogue23, dialogue24, dialogue25, dialogue26, dialogue27, dialogue28, dialogue29, dialogue30, dialogue31, dialogue32, dialogue33, dialogue34, dialogue35, dialogue36, dialogue37, dialogue38, dialogue39, dialogue40, dialogue41, dialogue42, dialogue43, dialogue44, dialogue45, roomDestroyed, bonusAlertTexts, totalTexts, scoreTexts, pointsTexts, roomTexts, highscoreTexts };

	// --- Resources and sprite/animation data ---
	public static final String resourceNames[] = { "anim.png", "background.png", "basic_penguin.png", "block.png", "bumper.png",
			"cursor.png", "done.png", "exit.png", "explosion.png", "filao.png", "font2.png", "foreman.png", "ice.png",
			"impact.png", "interface.png", "interface2.png", "leo.png", "menu.png", "mountain_intro.png", "n0.png",
			"n1.png", "n2.png", "n3.png", "n4.png", "n5.png", "n6.png", "n7.png", "n8.png", "n9.png", "skeys.png",
			"splash.png", "tile.png", "timer_separation.png", "treadmills.png", "worms.png", "lvl_intro.snd",
			"theme.snd", "win.snd", "adventure.dat", "game.dat" };
	/**
	 * Row layout, as read by drawSprite: [0] image resource index, [1] and [2] source x and y, [3]
	 * and [4] width and height (-1 means the whole image), [5] region flags, and optional [6] and
	 * [7] subtracted from the draw position. A sprite id n of 40 or more reads row n - 40. For
	 * example, id 41 takes a 15x26 region at (69,0) of image 15 and draws it at (x-5, y-25).
	 */
	public static final short[][] spriteTable;
	public static final short[][][] animationTable;
	public static final short[][] tileMappings;
	/**
	 * initLevelNames sizes levelNames from the number of rows here.
	 */
	public static int[][] levelTable;
	/**
	 * Outer array created by initLevelNames; its inner arrays start as null.
	 */
	public static String[][] levelNames;
	/**
	 * Loaded images indexed by resource index. acquireImage fills a slot on the first reference
	 * and releaseImage empties it when the count returns to zero.
	 */
	public static Image[] images;
	/**
	 * Live reference count per image slot, matched one-for-one with images.
	 */
	public static int[] imageRefCounts;
	/**
	 * Sound bytes indexed by the full resourceNames index, so a track keeps the same index in
	 * ensureSoundLoaded, playMusic and unloadSound.
	 */
	public static byte[][] soundData;
	public static Font smallFont;
	/**
	 * When false, playMusic returns without touching the current player.
	 */
	public static boolean soundEnabled;
	/**
	 * Stored at byte 1 of the settings record; playMusic uses volume 50 when it is 0 and volume
	 * 100 for any other value.
	 */
	public static byte soundLevel;
	/**
	 * Stored at byte 2 of the settings record as 1 or 0.
	 */
	public static boolean vibrationOn;
	/**
	 * Three scores kept in descending order by addHighScore, stored at bytes 3 to 14 of the
	 * settings record.
	 */
	public static int[] highScores;

	static {
		// resources 0 to 34 are images, 35 to 37 sounds, 38 and 39 data files
		spriteTable = new short[][]{{15, 69, 0, 15, 26, 0}, {15, 69, 0, 15, 26, 0, 5, 25}, {15, 69, 0, 15, 26, 0},
				{15, 69, 0, 15, 26, 0, 10, 25}, {8, 0, 0, 23, 21, 0}, {8, 0, 0, 23, 21, 0, 16, 10},
				{8, 0, 36, 15, 13, 0}, {8, 0, 36, 15, 13, 0, 7, 2}, {8, 23, 17, 20, 16, 0},
				{8, 23, 17, 20, 16, 0, 13, 6}, {8, 23, 0, 22, 17, 0}, {8, 23, 0, 22, 17, 0, 14, 9},
				{8, 0, 21, 22, 15, 0}, {8, 0, 21, 22, 15, 0, 14, 11}, {8, 22, 33, 21, 14, 0},
				{8, 22, 33, 21, 14, 0, 13, 13}, {13, 13, 18, 10, 10, 0}, {13, 13, 18, 10, 10, 0, 2},
				{13, 0, 18, 13, 14, 0}, {13, 0, 18, 13, 14, 0, 7, 7}, {13, 0, 0, 18, 18, 0},
				{13, 0, 0, 18, 18, 0, 12, 12}, {31, 0, 25, 25, 25, 0}, {31, 0, 25, 25, 25, 0, 17, 17},
				{31, 0, 0, 25, 25, 0}, {31, 0, 0, 25, 25, 0, 17, 17}, {4, 0, 0, 24, 17, 0}, {4, 0, 0, 24, 17, 0, 0, 23},
				{4, 24, 17, 6, 17, 0}, {4, 24, 17, 6, 17, 0, -18, 18}, {4, 0, 17, 24, 17, 0},
				{4, 0, 17, 24, 17, 0, 0, 23}, {4, 24, 0, 6, 17, 0}, {4, 24, 0, 6, 17, 0, 0, 23},
				{16, 46, 23, 41, 23, 0}, {16, 46, 23, 41, 23, 0, 14, 11}, {16, 46, 0, 43, 23, 0},
				{16, 46, 0, 43, 23, 0, 13, 12}, {16, 0, 0, 46, 24, 0}, {16, 0, 0, 46, 24, 0, 17, 11},
				{16, 72, 49, 30, 24, 0}, {16, 72, 49, 30, 24, 0, 18, 12}, {16, 89, 0, 41, 23, 0},
				{16, 89, 0, 41, 23, 0, 27, 11}, {16, 0, 48, 43, 23, 0}, {16, 0, 48, 43, 23, 0, 28, 11},
				{16, 0, 24, 46, 24, 0}, {16, 0, 24, 46, 24, 0, 28, 12}, {16, 116, 26, 30, 24, 0},
				{16, 116, 26, 30, 24, 0, 11, 12}, {14, 0, 0, 35, 34, 0}, {11, 0, 21, 25, 20, 0},
				{11, 0, 21, 25, 20, 0, -16, 6}, {11, 0, 0, 24, 21, 0}, {11, 0, 0, 24, 21, 0, -16, 9},
				{11, 0, 41, 25, 20, 0}, {11, 0, 41, 25, 20, 0, -16, 6}, {2, 17, 0, 15, 19, 0},
				{2, 17, 0, 15, 19, 0, 4, 11}, {2, 46, 0, 14, 18, 0}, {2, 46, 0, 14, 18, 0, 3, 9}, {2, 74, 0, 13, 19, 0},
				{2, 74, 0, 13, 19, 0, 2, 11}, {2, 100, 0, 13, 18, 0}, {2, 100, 0, 13, 18, 0, 3, 9},
				{2, 32, 0, 14, 19, 0}, {2, 32, 0, 14, 19, 0, 7, 11}, {2, 60, 0, 14, 18, 0}, {2, 60, 0, 14, 18, 0, 7, 9},
				{2, 87, 0, 13, 19, 0}, {2, 87, 0, 13, 19, 0, 5, 11}, {2, 113, 0, 13, 18, 0},
				{2, 113, 0, 13, 18, 0, 5, 9}, {2, 0, 0, 17, 18, 0}, {2, 0, 0, 17, 18, 0, 7, 12}, {5, 0, 25, 25, 25, 0},
				{5, 0, 25, 25, 25, 0, 12, 12}, {5, 0, 0, 25, 25, 0}, {5, 0, 0, 25, 25, 0, 11, 11}, {34, 0, 5, 6, 5, 0},
				{34, 0, 5, 6, 5, 0, 0, 2}, {34, 0, 0, 6, 5, 0}, {34, 0, 0, 6, 5, 0, 7, 2}, {16, 100, 100, 18, 25, 0},
				{16, 100, 100, 18, 25, 0, 8, 12}, {16, 118, 101, 18, 25, 0}, {16, 118, 101, 18, 25, 0, 8, 13},
				{16, 152, 53, 18, 25, 0}, {16, 152, 53, 18, 25, 0, 9, 12}, {16, 136, 101, 18, 25, 0},
				{16, 136, 101, 18, 25, 0, 10, 13}, {16, 82, 100, 18, 26, 0}, {16, 82, 100, 18, 26, 0, 1, 18},
				{16, 134, 75, 18, 26, 0}, {16, 134, 75, 18, 26, 0, 9, 18}, {16, 152, 78, 21, 21, 0},
				{16, 152, 78, 21, 21, 0, 9, 13}, {16, 124, 53, 23, 22, 0}, {16, 124, 53, 23, 22, 0, 11, 13},
				{16, 154, 99, 21, 21, 0}, {16, 154, 99, 21, 21, 0, 9, 13}, {16, 111, 77, 23, 22, 0},
				{16, 111, 77, 23, 22, 0, 11, 13}, {16, 102, 50, 22, 27, 0}, {16, 102, 50, 22, 27, 0, 11, 23},
				{16, 146, 26, 22, 27, 0}, {16, 146, 26, 22, 27, 0, 9, 23}, {16, 0, 71, 29, 27, 0},
				{16, 0, 71, 29, 27, 0, 21, 18}, {16, 87, 23, 29, 26, 0}, {16, 87, 23, 29, 26, 0, 21, 18},
				{16, 130, 0, 29, 26, 0}, {16, 130, 0, 29, 26, 0, 21, 18}, {16, 29, 100, 28, 25, 0},
				{16, 29, 100, 28, 25, 0, 19, 14}, {16, 43, 48, 29, 27, 0}, {16, 43, 48, 29, 27, 0, 14, 18},
				{16, 0, 98, 29, 26, 0}, {16, 0, 98, 29, 26, 0, 14, 18}, {16, 29, 75, 29, 25, 0},
				{16, 29, 75, 29, 25, 0, 14, 18}, {16, 58, 75, 28, 25, 0}, {16, 58, 75, 28, 25, 0, 14, 14},
				{16, 57, 100, 25, 23, 0}, {16, 57, 100, 25, 23, 0, 4, 11}, {16, 86, 77, 25, 23, 0},
				{16, 86, 77, 25, 23, 0, 21, 11}, {31, 25, 0, 25, 25, 0}, {31, 25, 0, 25, 25, 0, 12, 14},
				{31, 0, 50, 25, 25, 0}, {31, 0, 50, 25, 25, 0, 12, 13}, {12, 0, 17, 24, 15, 0},
				{12, 0, 17, 24, 15, 0, 16, 4}, {12, 0, 0, 23, 17, 0}, {12, 0, 0, 23, 17, 0, 15, 9},
				{31, 75, 125, 16, 14, 0}, {31, 75, 125, 16, 14, 0, -7, 17}, {31, 100, 100, 16, 14, 0},
				{31, 100, 100, 16, 14, 0, -7, 8}, {31, 25, 25, 25, 25, 0}, {31, 50, 0, 25, 25, 0},
				{31, 50, 25, 25, 25, 0}, {31, 75, 0, 25, 25, 0}, {31, 0, 75, 25, 25, 0}, {31, 25, 50, 25, 25, 0},
				{33, 0, 0, 25, 13, 0}, {33, 0, 25, 25, 13, 0}, {33, 25, 0, 25, 13, 0}, {33, 0, 50, 25, 13, 0},
				{33, 50, 25, 25, 13, 0}, {33, 25, 50, 25, 13, 0}, {33, 50, 0, 25, 13, 0}, {33, 25, 25, 25, 13, 0},
				{31, 0, 100, 25, 25, 0}, {31, 25, 75, 25, 25, 0}, {31, 50, 50, 25, 25, 0}, {31, 75, 25, 25, 25, 0},
				{31, 100, 0, 25, 25, 0}, {31, 1, 126, 23, 24, 0, -1, -1}, {31, 25, 101, 25, 24, 0, 0, -1},
				{31, 50, 76, 25, 24, 0, 0, -1}, {31, 75, 50, 25, 25, 0}, {31, 100, 25, 25, 25, 0},
				{31, 25, 132, 25, 11, 0, 0, -7}, {31, 50, 101, 25, 24, 0, 0, -1}, {31, 75, 75, 25, 25, 0},
				{31, 100, 50, 25, 25, 0}, {33, 50, 50, 25, 9, 0}, {31, 75, 100, 25, 22, 0}, {31, 50, 125, 25, 22, 0},
				{1, 3, 51, 19, 25, 0, -3}, {7, 0, 0, 25, 29, 0}, {7, 0, 0, 25, 29, 0}, {7, 0, 29, 25, 29, 0},
				{7, 0, 29, 25, 29, 0}, {31, 100, 76, 25, 21, 0, 0, -1}, {1, 76, 0, 25, 25, 0}, {1, 25, 51, 25, 25, 0},
				{1, 76, 25, 25, 25, 0}, {1, 101, 0, 25, 25, 0}, {1, 101, 25, 24, 25, 0}, {1, 126, 0, 24, 25, 0},
				{0, 0, 65, 13, 8, 0, 0, -3}, {0, 13, 62, 13, 10, 0}, {0, 0, 47, 32, 6, 0, 0, -1}, {0, 0, 54, 32, 8, 0},
				{0, 0, 0, 34, 21, 0}, {0, 0, 25, 34, 21, 0, 0, -2}, {3, 0, 25, 25, 25, 0}, {3, 0, 0, 25, 25, 0},
				{17, 27, 0, 26, 28, 0}, {17, 27, 0, 26, 28, 0, -2, -4}, {17, 53, 0, 30, 24, 0},
				{17, 53, 0, 30, 24, 0, 0, -4}, {17, 0, 0, 27, 29, 0}, {17, 0, 0, 27, 29, 0, 0, -4},
				{1, 50, 51, 22, 25, 0}, {1, 76, 50, 22, 25, 0}, {1, 101, 50, 22, 25, 0}, {1, 126, 25, 25, 25, 0},
				{1, 0, 0, 76, 51, 0}, {1, 126, 50, 25, 23, 0}, {14, 35, 0, 25, 25, 0}, {14, 60, 0, 25, 25, 0},
				{15, 0, 29, 81, 18, 0}, {15, 0, 0, 54, 29, 0}, {10, 0, 0, 5, 7, 0}, {10, 45, 0, 3, 7, 0},
				{10, 5, 0, 5, 7, 0}, {10, 10, 0, 5, 7, 0}, {10, 15, 0, 4, 7, 0}, {10, 20, 0, 5, 7, 0},
				{10, 25, 0, 5, 7, 0}, {10, 30, 0, 5, 7, 0}, {10, 35, 0, 5, 7, 0}, {10, 40, 0, 5, 7, 0}};
		animationTable = new short[][][]{{{90, 200}, {90, 200}, {90, 200}}, {{57, 100}, {59, 100}, {61, 100}},
				{{75, 100}, {77, 100}, {79, 100}, {81, 100}}, {{83, 100}, {85, 100}, {87, 100}, {89, 100}}, {{89, 200}},
				{{81, 200}}, {{179, 100}, {180, 100}}, {{181, 100}, {182, 100}}, {{183, 100}, {184, 100}},
				{{144, 1600}}, {{146, 1600}}, {{128, 200}, {130, 200}}, {{124, 200}, {126, 200}}, {{128, 200}},
				{{124, 200}}, {{146, 400}}, {{144, 400}}, {{134, 400}}, {{132, 400}}, {{140, 200}, {142, 200}},
				{{136, 200}, {138, 200}}, {{148, 100}, {150, 100}, {152, 100}, {154, 100}},
				{{156, 100}, {158, 100}, {160, 100}, {162, 100}}, {{164, 200}}, {{166, 200}}, {{168, 200}},
				{{170, 200}}, {{172, 200}}, {{174, 200}}, {{-1, 200}}, {{185, 350}, {186, 350}},
				{{187, 350}, {188, 350}}, {{189, 150}, {190, 150}}, {{191, 150}, {192, 150}}, {{-1, 350}, {-1, 350}},
				{{-1, 350}, {-1, 350}}, {{-1, 150}, {-1, 150}}, {{-1, 150}, {-1, 150}}, {{116, 100}, {118, 100}},
				{{193, 50}, {347, 100}, {346, 200}}, {{194, 50}, {349, 100}, {348, 200}},
				{{195, 100}, {350, 100}, {351, 200}}, {{196, 100}, {352, 100}, {353, 200}},
				{{98, 200}, {100, 200}, {102, 200}, {104, 200}}, {{106, 200}, {108, 200}, {110, 200}, {112, 200}},
				{{104, 200}}, {{112, 200}}, {{114, 1600}},
				{{197, 50}, {198, 50}, {199, 50}, {200, 50}, {197, 50}, {198, 50}, {199, 50}, {200, 50}},
				{{197, 50}, {198, 50}, {199, 50}, {200, 50}, {197, 50}, {198, 50}, {199, 50}, {200, 50}, {197, 50},
				{198, 50}, {199, 50}, {200, 50}, {197, 50}, {198, 50}, {199, 50}, {200, 50}, {197, 50}, {198, 50},
				{199, 50}, {200, 50}, {197, 50}, {198, 50}, {199, 50}, {200, 50}, {197, 50}, {198, 50}, {199, 50},
				{200, 50}, {197, 50}, {198, 50}, {199, 50}, {200, 50}}, {{92, 3500}, {94, 200}, {96, 300}},
				{{45, 200}, {47, 200}, {49, 200}, {51, 200}, {53, 200}, {55, 200}},
				{{208, 100}, {209, 100}, {208, 100}, {209, 500}}, {{-1, 200}}, {{-1, 200}}, {{426, 200}, {427, 200}},
				{{428, 300}, {429, 800}}, {{216, 200}, {217, 200}, {218, 200}, {219, 200}}, {{220, 200}, {221, 200}},
				{{222, 300}, {223, 300}}, {{224, 300}, {225, 300}}, {{226, 300}, {227, 300}},
				{{300, 0, -57, -9}, {300, 0, -56, -10}, {300, 8425, 51, -10}, {300, 19, 50, -10}, {299, 8993, -56, -10},
				{299, 76, -56, -10}}, {{231, 0, -64, -5}, {231, 0, -63, -6}, {231, 17437, -63, -6}, {231, 76, -63, -6}},
				{{235, 0, 33, -5}, {235, 0, 34, -6}, {235, 17437, 34, -6}, {235, 76, 34, -6}},
				{{233, 0, -51, -5}, {233, 0, -50, -6}, {233, 17437, -50, -6}, {233, 76, -50, -6}},
				{{233, 0, -21, -5}, {233, 0, -20, -6}, {233, 17437, -20, -6}, {233, 76, -20, -6}},
				{{233, 0, 9, -5}, {233, 0, 10, -6}, {233, 17437, 10, -6}, {233, 76, 10, -6}},
				{{18, 0, -86, 70}, {18, 0, -85, 70}, {18, 15578, -85, 70}, {18, 0, -85, 70}},
				{{317, 0, 126, 21}, {317, 0, 127, 20}, {317, 3000, 127, 20}, {317, 12578, -108, 1}, {317, 0, -108, 1}},
				{{316, 0, -107, 70}, {316, 0, -108, 70}, {316, 15578, 127, 60}, {316, 0, 127, 60}},
				{{315, 0, -107, 163}, {315, 0, -108, 164}, {315, 596, -108, 164}, {315, 5407, 108, 153},
				{315, 9575, 108, 153}, {315, 0, 108, 153}},
				{{303, 0, -61, -9}, {303, 0, -60, -10}, {303, 8425, 52, -10}, {303, 9012, -60, -10},
				{303, 76, -60, -10}},
				{{435, 0, -61, -9}, {435, 0, -60, -10}, {435, 8425, 52, -10}, {435, 19, 51, -10}, {434, 8993, -60, -10},
				{434, 76, -60, -10}}};
		tileMappings = new short[][]{{259, 258}, {260, 261}, {267, 268}, {269, 270}, {266, 265}, {271, 272}, {273, 274},
				{275, 276}, {277, 278}, {279, 280}, {168, 168}, {170, 170}, {172, 174}, {294, 294}, {118, 118},
				{120, 122}, {176, 193}, {178, 193}, {176, 194}, {178, 194}, {67, 195}, {69, 195}, {71, 196}, {73, 196},
				{303, 303}, {300, 299}, {302, 301}, {306, 306}, {334, 332, 333, 335, 336, 337, 338, 339, 330, 331},
				{307, 307}, {359, 340, 340}, {359, 341, 341}, {342, 342, 342}, {343, 344, 344}, {345, 345, 345},
				{354, 355, 356, 356, 356, 356}, {354, 355, 355, 356, 356, 356}, {334, 357, 357, 357, 357, 357}, {201},
				{368}, {202}, {370}, {203}, {372}, {193, 295}, {374}, {194, 296}, {376}, {195, 297}, {378}, {196, 298},
				{380}, {287}, {286}, {382, 383}, {383, 382}, {291}, {290}, {386, 387}, {387, 386}, {289}, {288},
				{390, 391}, {391, 390}, {293}, {292}, {394, 395}, {395, 394}, {197, 304}, {204, 305}, {398, 399}, {205},
				{401}, {206}, {403}, {207}, {405}, {-1}, {407}, {209, 308}, {409}, {264}, {411}, {263}, {413}, {262},
				{415}, {210}, {417}, {212, 214}, {419}, {215}, {421}, {310}, {309}, {423, 424}, {63, 92}, {65, 92},
				{65, 94}, {63, 96}, {311, 311}, {312, 312}, {430, 430, 430, 430, 431}, {447, 442}, {43, 299}, {41, 300},
				{228}, {436}, {229}, {438}, {318}, {319, 320, 321, 322, 323}, {324, 325, 326, 327}, {328}, {329}};
		levelTable = new int[][]{{-1, 100, 10, 16776960, 16711680}, {28, 100, 10, 16776960, 16711680},
				{-1, 200, 240, 297644, 16711680, 88}, {-1, 270, 300, 297644, 16711680, 100},
				{-1, 270, 300, 16711680, 0, 100, 100}, {-1, 270, 300, 8229516, 0}, {-1, 270, 300, 3883590, -1}};
		// acquireImage only loads file indexes below this length, so the sound and data resources
		// never get an image slot.
		images = new Image[35];
		imageRefCounts = new int[35];
		// One slot per resourceNames entry, so sounds are stored at their resource index.
		soundData = new byte[40][];
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		// Three slots, matching the three 4-byte fields that recordSize reserves.
		highScores = new int[3];
	}

	// ================= Bootstrap =================

	public ThePenguinMenace() {
		// A static GameView can outlive an earlier instance of this MIDlet. If one remains, its
		// thread is stopped and the display cleared, so the next startApp builds a new view bound
		// to this instance.
		if (GameView.instance != null) {
			GameView.instance.stopThread();
			Display.getDisplay(this).setCurrent(null);
			GameView.instance = null;
		}
	}

	public final void startApp() {
		// First start: build the canvas, show it, then start its thread. Any later call is a
		// resume after pauseApp and reuses the existing view.
		if (GameView.instance == null) {
			quitting = false;
			GameView.instance = new GameView(this);
			Display.getDisplay(this).setCurrent(GameView.instance);
			GameView.instance.startThread();
			return;
		}
		// Resume path: show the same canvas again and let it continue its paused state.
		Display.getDisplay(this).setCurrent(GameView.instance);
		GameView.instance.resume();
	}

	public final void pauseApp() {
		// The view is paused before notifyPaused confirms the paused state to the platform.
		if (GameView.instance != null)
			GameView.instance.pause();
		notifyPaused();
	}

	public final void quit() {
		// The guard keeps repeated calls from stopping the thread or notifying destruction more
		// than once.
		if (!quitting) {
			quitting = true;
			// The game loop stops first, then the display is cleared, destroyApp runs and the
			// platform is told the MIDlet is done.
			GameView.instance.stopThread();
			Display.getDisplay(this).setCurrent(null);
			destroyApp(true);
			notifyDestroyed();
		}
	}

	/**
	 * Holds no cleanup; quit does all the teardown before calling it.
	 */
	public final void destroyApp(boolean force) {
	}

	// ================= Utilities =================

	public static void setShadowColor(int _red, int _green, int _blue) {
		shadowRed = _red;
		shadowGreen = _green;
		shadowBlue = _blue;
	}

	/**
	 * Keeps reading until _size bytes have arrived at _index or later. It returns early when a
	 * read yields 0 or -1, and an IOException is swallowed. A short stream therefore leaves the
	 * rest of the buffer unchanged, and callers cannot tell.
	 */
	public static void readFully(InputStream _input, byte[] _buffer, int _index, int _size) {
		try {
			int i = 0;
			do {
				int t = _input.read(_buffer, i + _index, _size - i);
				i += t;
				if (t <= 0 || i >= _size)
					return;
			} while (true);
		} catch (IOException e) {}
	}

	/**
	 * Opens "/" plus the resource name from the classpath and reads its 4-byte big-endian length
	 * prefix. For example, prefix bytes 00 00 01 00 give 256. The position is then reset so later
	 * reads count from the first byte after the prefix.
	 */
	public static int openResource(int resourceIndex) {
		resourceStream = new DataInputStream(GameView.instance.getClass().getResourceAsStream("/" + resourceNames[resourceIndex]));
		byte[] lengthBuffer = new byte[4];
		readFully(resourceStream, lengthBuffer, 0, 4);
		resourceLength = bytesToInt(lengthBuffer, 0);
		readPosition = 0;
		return resourceLength;
	}

	/**
	 * Only drops the reference; the stream is not closed explicitly.
	 */
	public static void closeResource() {
		resourceStream = null;
	}

	/**
	 * Returns the next signed byte; after the end of the stream it returns whatever was left in
	 * the scratch buffer.
	 */
	public static byte readByte() {
		readFully(resourceStream, scratchBytes, 0, 1);
		++readPosition;
		return scratchBytes[0];
	}

	/**
	 * Big-endian signed short through bytesToShort, so bytes FF FE give -2.
	 */
	public static short readShort() {
		readFully(resourceStream, scratchBytes, 0, 2);
		readPosition += 2;
		return bytesToShort(scratchBytes, 0);
	}

	/**
	 * Fills size bytes at off and advances readPosition by size.
	 */
	public static void readBytes(byte[] _dst, int off, int size) {
		readFully(resourceStream, _dst, off, size);
		readPosition += size;
	}

	/**
	 * A short count followed by one byte per flag, where any nonzero byte is true. A count of 0
	 * gives an empty array, unlike the helpers below, which return null.
	 */
	public static boolean[] readBooleans() throws IOException {
		boolean res[] = new boolean[readShort()];
		for (int i = 0; i < res.length; ++i)
			res[i] = readByte() != 0;
		return res;
	}

	/**
	 * A short count followed by that many big-endian shorts. A count of 0 returns null rather than
	 * an empty array.
	 */
	public static short[] readShortArray() throws IOException {
		short t;
		if ((t = readShort()) == 0)
			return null;
		short res[] = new short[t];
		for (int i = 0; i < res.length; ++i)
			res[i] = readShort();
		return res;
	}

	/**
	 * A short row count, then each row in readShortArray format, so any row can come back null.
	 */
	public static short[][] readShortMatrix() throws IOException {
		short t;
		if ((t = readShort()) == 0)
			return null;
		short res[][] = new short[t][];
		for (int i = 0; i < res.length; ++i)
			res[i] = readShortArray();
		return res;
	}

	/**
	 * Same count-prefixed scheme one level deeper: the shorts 1, 1, 2, 5, 7 decode to {{{5, 7}}}.
	 */
	public static short[][][] readShortCube() throws IOException {
		short t;
		if ((t = readShort()) == 0)
			return null;
		short res[][][] = new short[t][][];
		for (int i = 0; i < res.length; ++i)
			res[i] = readShortMatrix();
		return res;
	}

	/**
	 * A short count followed by that many bytes. A count of 0 returns null.
	 */
	public static byte[] readByteArray() throws IOException {
		short t;
		if ((t = readShort()) == 0)
			return null;
		byte res[] = new byte[t];
		for (int i = 0; i < res.length; ++i)
			res[i] = readByte();
		return res;
	}

	/**
	 * Opens the store without creating it, so a missing store throws a RecordStoreException and
	 * falls through to resetSettings. A record shorter than recordSize also resets. Only a
	 * full-length record reaches loadSettings, and only then does this return true.
	 */
	public static boolean loadGame() {
		byte[] data;
		boolean error = false;
		try {
			recordStore = RecordStore.openRecordStore("GameTest", false);
			data = recordStore.getRecord(1);
			recordStore.closeRecordStore();
			if (data.length >= recordSize())
				loadSettings(data);
			else
				error = true;
		} catch (RecordStoreException e) {
			error = true;
		}
		// resetSettings clears only the scores and total score; the language, sound and vibration
		// values keep whatever they held before.
		if (error)
			resetSettings();
		return !error;
	}

	/**
	 * Deletes the whole store first, so the store is recreated empty and the record is added as
	 * its first record. loadGame reads that record as id 1. The setRecord branch runs only if the
	 * store still has records after the delete.
	 */
	public static boolean saveGame() {
		deleteSave();
		byte[] data = new byte[recordSize()];
		saveSettings(data);
		try {
			recordStore = RecordStore.openRecordStore("GameTest", true);
			if (recordStore.getNumRecords() == 0)
				recordStore.addRecord(data, 0, data.length);
			else
				recordStore.setRecord(1, data, 0, data.length);
			recordStore.closeRecordStore();
		} catch (RecordStoreFullException e) {
			GameView.storageFull = true;
			GameView.storageMessage = pickLocalized(memoryTexts);
			return false;
		} catch (RecordStoreException e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns false when the store does not exist or cannot be deleted, and true after a
	 * successful delete.
	 */
	public static boolean deleteSave() {
		try {
			RecordStore.deleteRecordStore("GameTest");
		} catch (RecordStoreException e) {
			return false;
		}
		return true;
	}

	/**
	 * Masking to 28 bits gives 0 to 268435455, never negative, so nextRandomInt() % n stays in
	 * 0..n-1 for positive n.
	 */
	public static int nextRandomInt() {
		return random.nextInt() & 0xfffffff;
	}

	/**
	 * The index is a position in allTexts. Any index outside it returns an empty string instead of
	 * throwing.
	 */
	public static String getText(int _index) {
		if (_index < 0 || _index >= allTexts.length) {
			return "";
		}
		return pickLocalized(allTexts[_index]);
	}

	/**
	 * Needs languageIndex within 0..4, since every table has exactly one entry per language.
	 */
	public static String pickLocalized(String[] entries) {
		return entries[languageIndex];
	}

	public static int textWidth(Font _font, String _text) {
		return _font.stringWidth(_text);
	}

	public static int fontHeight(Font _font) {
		return _font.getHeight();
	}

	/**
	 * Bit 1 of flags enables the shadow. Bit 2 draws it as a four-sided outline one pixel left,
	 * up, right and down; without bit 2, a single copy is drawn one pixel up and left. The text
	 * itself is drawn last, so it sits on top. Anchor 0 means the top-left corner.
	 */
	public static void drawText(Graphics _gc, String _text, int x, int y, int red, int green, int blue, int flags) {
		boolean enabled_shadow = (flags & 1) != 0;
		boolean behind_shadow = (flags & 2) != 0;
		if (enabled_shadow) {
			setDrawColorRgb(_gc, shadowRed, shadowGreen, shadowBlue);
			if (behind_shadow) {
				_gc.drawString(_text, x - 1, y, 0);
				_gc.drawString(_text, x, y - 1, 0);
				_gc.drawString(_text, x + 1, y, 0);
				_gc.drawString(_text, x, y + 1, 0);
			} else {
				_gc.drawString(_text, x - 1, y - 1, 0);
			}
		}
		setDrawColorRgb(_gc, red, green, blue);
		_gc.drawString(_text, x, y, 0);
	}

	/**
	 * Splits a packed 0xRRGGBB value, so 0xFF8000 becomes red 255, green 128, blue 0.
	 */
	public static void drawText(Graphics _gc, String _text, int x, int y, int color, int style) {
		drawText(_gc, _text, x, y, (color & 0xff0000) >> 16, (color & 0xff00) >> 8, color & 0xff, style);
	}

	public static void drawCenteredText(Graphics _gc, String _text, int center_x, int y, int red, int green, int blue, int flags) {
		// Shifts left by half the string width in the graphics context's current font, so that
		// font must already be set. A 40-pixel string at center 88 starts at x = 68.
		drawText(_gc, _text, center_x - (textWidth(_gc.getFont(), _text) >> 1), y, red, green, blue, flags);
	}

	public static void drawCenteredText(Graphics _gc, String _text, int center_x, int y, int color, int style) {
		drawCenteredText(_gc, _text, center_x, y, (color & 0xff0000) >> 16, (color & 0xff00) >> 8, color & 0xff, style);
	}

	public static void setDrawColor(Graphics _gc, int _color) {
		_gc.setColor(_color);
	}

	public static void setDrawColorRgb(Graphics _gc, int _red, int _green, int _blue) {
		_gc.setColor(_red, _green, _blue);
	}

	/**
	 * Ids of 40 or more map through spriteTable to their image file, so sprites cut from the same
	 * image share one count. Only the first reference loads the PNG. If loading throws an
	 * IOException, the slot stays null while the count is still 1. Negative ids are ignored.
	 */
	public static void acquireImage(int _index) {
		if (_index < 0)
			return;
		int fileIndex = _index >= 40 ? spriteTable[_index - 40][0] : _index;
		if (fileIndex < 35) {
			++imageRefCounts[fileIndex];
			if (imageRefCounts[fileIndex] == 1) {
				try {
					images[fileIndex] = Image.createImage("/" + resourceNames[fileIndex]);
				} catch (IOException e) {
				}
			}
		}
		// Any running vibration is also stopped whenever an image is acquired.
		if (GameView.vibrating)
			GameView.stopVibration();
	}

	/**
	 * Maps the id the same way as acquireImage and never lets the count drop below zero. The image
	 * is dropped once no reference remains, so every release should pair with an earlier acquire
	 * of the same id.
	 */
	public static void releaseImage(int _index) {
		if (_index < 0)
			return;
		if (_index >= 40)
			_index = spriteTable[_index - 40][0];
		if (imageRefCounts[_index] > 0)
			--imageRefCounts[_index];
		if (imageRefCounts[_index] == 0)
			images[_index] = null;
	}

	/**
	 * Drops every image and resets all counts, whatever references are still held. Later releases
	 * then just stay at zero.
	 */
	public static void clearImages() {
		int imageCount = images.length;
		for (int i = 0; i < imageCount; ++i) {
			images[i] = null;
			imageRefCounts[i] = 0;
		}
	}

	/**
	 * For ids of 40 or more, the optional row offsets are subtracted to turn the anchor point into
	 * a top-left corner, and a -1 size is replaced by the full image size. Ids below 40 draw the
	 * whole image with its top-left at (x, y). In both cases the image must already be acquired.
	 */
	public static void drawSprite(Graphics g, int spriteId, int x, int y) {
		if (spriteId < 0)
			return;
		if (spriteId >= 40) {
			int idx = spriteId - 40;
			short imgId = spriteTable[idx][0];
			short sx = spriteTable[idx][1];
			short sy = spriteTable[idx][2];
			int w = spriteTable[idx][3];
			int h = spriteTable[idx][4];
			short flags = spriteTable[idx][5];
			if (spriteTable[idx].length >= 7)
				x -= spriteTable[idx][6];
			if (spriteTable[idx].length >= 8)
				y -= spriteTable[idx][7];
			if (w == -1)
				w = spriteWidth(imgId);
			if (h == -1)
				h = spriteHeight(imgId);
			drawSpriteRegion(g, imgId, x, y, sx, sy, w, h, flags);
			return;
		}
		g.drawImage(images[spriteId], x, y, 0);
	}

	/**
	 * Returns the region width from the sprite row, or the full image width for ids below 40 or a
	 * -1 width. Negative ids give 0.
	 */
	public static int spriteWidth(int spriteId) {
		int imageId;
		if (spriteId < 0)
			return 0;
		if (spriteId >= 40) {
			int idx = spriteId - 40;
			imageId = spriteTable[idx][0];
			short width;
			if ((width = spriteTable[idx][3]) != -1)
				return width;
		} else
			imageId = spriteId;
		return images[imageId].getWidth();
	}

	/**
	 * Height counterpart of spriteWidth, using column 4 of the sprite row.
	 */
	public static int spriteHeight(int spriteId) {
		int imageId;
		if (spriteId < 0)
			return 0;
		if (spriteId >= 40) {
			int idx = spriteId - 40;
			imageId = spriteTable[idx][0];
			short height;
			if ((height = spriteTable[idx][4]) != -1)
				return height;
		} else
			imageId = spriteId;
		return images[imageId].getHeight();
	}

	/**
	 * Intersects the rectangle with the current clip and sets the clip to the result. With a clip
	 * of (0,0,100,100) and a rectangle of (90,90,20,20), the new clip is (90,90,10,10). When
	 * nothing overlaps, it sets a 1x1 clip at (x, y) and returns false, so callers must restore
	 * the old clip themselves.
	 */
	public static boolean clipToRect(Graphics g, int x, int y, int w, int h) {
		int rx1 = x + w, ry1 = y + h;
		int pcx1 = g.getClipX(), pcy1 = g.getClipY();
		int pcx2 = pcx1 + g.getClipWidth(), pcy2 = pcy1 + g.getClipHeight();
		int cx1 = pcx1, cy1 = pcy1, cx2 = pcx2, cy2 = pcy2;
		if (x >= pcx1)
			cx1 = x;
		if (rx1 < pcx2)
			cx2 = rx1;
		if (y >= pcy1)
			cy1 = y;
		if (ry1 < pcy2)
			cy2 = ry1;
		int cw = cx2 - cx1;
		int ch = cy2 - cy1;
		if (cw <= 0 || ch <= 0) {
			g.setClip(x, y, 1, 1);
			return false;
		} else {
			g.setClip(cx1, cy1, cw, ch);
			return true;
		}
	}

	/**
	 * Skips the draw unless the region overlaps the clip. For a 25-pixel-wide region and a clip
	 * spanning 0..175, only x values from -24 to 175 are drawn. Flag 1 mirrors the region
	 * horizontally, flag 2 flips it vertically (mirror plus 180° rotation), and flag 1 wins if
	 * both are set.
	 */
	public static void drawSpriteRegion(Graphics g, int spriteId, int x, int y, int srcX, int srcY, int srcW, int srcH, int flags) {
		if (spriteId >= 40)
			spriteId = spriteTable[spriteId - 40][0];
		if (x > g.getClipX() - srcW && y > g.getClipY() - srcH && x < g.getClipX() + g.getClipWidth() && y < g.getClipY() + g.getClipHeight())
			if ((flags & 1) != 0)
				g.drawRegion(images[spriteId], srcX, srcY, srcW, srcH, Sprite.TRANS_MIRROR, x, y, 0);
			else if ((flags & 2) != 0)
				g.drawRegion(images[spriteId], srcX, srcY, srcW, srcH, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
			else
				g.drawRegion(images[spriteId], srcX, srcY, srcW, srcH, Sprite.TRANS_NONE, x, y, 0);
	}

	/**
	 * Loads each index once and keeps it until unloadSound. The stored bytes exclude the 4-byte
	 * length prefix that openResource consumes.
	 */
	public static void ensureSoundLoaded(int index) {
		byte[] data = soundData[index];
		if (data != null)
			return;
		int size = openResource(index);
		data = new byte[size];
		readBytes(data, 0, size);
		closeResource();
		soundData[index] = data;
	}

	/**
	 * Only forgets the bytes; a Player already built from them is not affected.
	 */
	public static void unloadSound(int index) {
		soundData[index] = null;
	}

	/**
	 * Clears GameView's track and loop markers, then stops, deallocates and closes the player. Any
	 * exception from those steps is ignored, and the player reference is cleared either way.
	 */
	public static void stopMusic() {
		GameView.musicTrack = -1;
		GameView.loopMusic = false;
		if (GameView.player != null)
			try {
				GameView.player.stop();
				GameView.player.deallocate();
				GameView.player.close();
			} catch (Exception _e) {
			}
		GameView.player = null;
	}

	/**
	 * The track's bytes must already be loaded by ensureSoundLoaded. If they are null or the
	 * player cannot be created, GameView.player stays null. getState then throws, and the second
	 * catch ends the call silently, with no music playing.
	 */
	public static void playMusic(int trackIndex, boolean looping) {
		if (!soundEnabled)
			return;
		if (GameView.player != null)
			stopMusic();
		byte[] data = soundData[trackIndex];
		try {
			GameView.player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
			if (GameView.player.getState() == Player.PREFETCHED)
				GameView.player.deallocate();
			GameView.player.addPlayerListener(GameView.instance);
		} catch (Exception _e) {
		}
		GameView.musicTrack = trackIndex;
		GameView.musicLoop = looping;
		GameView.loopMusic = looping;
		try {
			// The cases fall through on purpose: an unrealized player is realized, prefetched,
			// started and given its volume, and a realized player skips only the first step.
			switch (GameView.player.getState()) {
			case Player.UNREALIZED:
				GameView.player.realize();
			case Player.REALIZED:
				GameView.player.prefetch();
			case Player.PREFETCHED:
				GameView.player.start();
				((VolumeControl) GameView.player.getControl("VolumeControl")).setLevel(soundLevel == 0 ? 50 : 100);
			default:
				return;
			}
		} catch (Exception _e) {
		}
	}

	/**
	 * Cancels any running vibration before starting the new one of duration milliseconds.
	 * Exceptions from the platform call are ignored.
	 */
	public static void vibrate(int duration) {
		stopVibration();
		try {
			Display.getDisplay(GameView.midlet).vibrate(duration);
		} catch (Exception e) {}
	}

	/**
	 * A duration of 0 stops the vibrator.
	 */
	public static void stopVibration() {
		try {
			Display.getDisplay(GameView.midlet).vibrate(0);
		} catch (Exception e) {}
	}

	// ================= Menu and list =================

	public static void setHighlightColor(int r, int g, int b) {
		highlightRed = r;
		highlightGreen = g;
		highlightBlue = b;
	}

	public static void setTextColor(int r, int g, int b) {
		textRed = r;
		textGreen = g;
		textBlue = b;
	}

	public static void setMenuMetrics(int gap, int padding) {
		menuGap = gap;
		// A padding below 3 is raised to 3, so the inner arrow, drawn at padding - 2, is always at
		// least one line long.
		menuPadding = (padding < 3) ? 3 : padding;
	}

	public static void setSelectedColor(int r, int g, int b) {
		selectedRed = r;
		selectedGreen = g;
		selectedBlue = b;
	}

	public static void setHoverColor(int r, int g, int b) {
		hoverRed = r;
		hoverGreen = g;
		hoverBlue = b;
	}

	public static void setLineSpacing(int value) {
		lineSpacing = value;
	}

	/**
	 * Returns a copy of twice the length and nulls the old slots. The source must be non-empty,
	 * since doubling a length of 0 gives 0.
	 */
	public static String[] growArray(String[] source) {
		int length = source.length;
		String[] enlarged = new String[length << 1];
		for (int i = 0; i < length; i++) {
			enlarged[i] = source[i];
			source[i] = null;
		}
		return enlarged;
	}

	/**
	 * Returns the source itself when count already covers its length; otherwise it copies the
	 * first count entries and nulls them in the source.
	 */
	public static String[] trimArray(String[] source, int count) {
		if (count >= source.length) {
			return source;
		}
		String[] trimmed = new String[count];
		for (int i = 0; i < count; i++) {
			trimmed[i] = source[i];
			source[i] = null;
		}
		return trimmed;
	}

	/**
	 * Grows the array at most once per call, so index can be at most twice the current length
	 * minus 1. wrapText only appends at the next free index, which stays within that.
	 */
	public static String[] appendString(String[] source, String value, int index) {
		if (index >= source.length) {
			source = growArray(source);
			System.gc();
		}
		source[index] = value;
		return source;
	}

	/**
	 * Splits text into lines no wider than maxWidth in font. Spaces and '=' end a word, and '='
	 * also forces a break after it. A single word wider than maxWidth is kept whole on its own
	 * line. The buffer starts at 8 lines, doubles as needed and is trimmed to the line count, so
	 * empty text returns a zero-length array. For example, "Ab=Cd" gives "Ab" and "Cd".
	 */
	public static String[] wrapText(String text, int maxWidth, Font font) {
		String[] output = new String[8];
		int lineCount = 0;
		StringBuffer wordBuffer = new StringBuffer();
		StringBuffer lineBuffer = new StringBuffer();
		int spaceWidth = noWordSpacing ? 0 : textWidth(font, " ");
		for (int i = 0; i < text.length(); i++) {
			boolean atEnd = i == text.length() - 1;
			char c = text.charAt(i);
			if (c == ' ' || c == '=' || atEnd) {
				// A character that is not a separator ends the text, so it is added to the last
				// word before the flush; a final separator is not kept.
				if (c != '=' && c != ' ' && atEnd) {
					wordBuffer.append(c);
				}
				String word = wordBuffer.toString();
				int wordWidth = textWidth(font, word);
				int currentWidth = textWidth(font, lineBuffer.toString());
				// If adding a space and the word would reach maxWidth, the current line is emitted
				// and the word starts a new one. An empty line emits nothing, which is how an
				// over-wide first word gets a line to itself.
				if (currentWidth + spaceWidth + wordWidth >= maxWidth) {
					if (lineBuffer.length() > 0) {
						output = appendString(output, lineBuffer.toString(), lineCount++);
						System.gc();
						lineBuffer.delete(0, lineBuffer.length());
					}
					lineBuffer.append(word);
				} else {
					// The space goes only between words, so a line never starts with one.
					if (!noWordSpacing && lineBuffer.length() > 0) {
						lineBuffer.append(' ');
					}
					lineBuffer.append(word);
				}
				// Emits the line even when it is empty, which is how '==' produces a blank line.
				if (c == '=') {
					output = appendString(output, lineBuffer.toString(), lineCount++);
					System.gc();
					lineBuffer.delete(0, lineBuffer.length());
				}
				wordBuffer.delete(0, wordBuffer.length());
			} else {
				wordBuffer.append(c);
			}
		}
		// Flushes the last line, which has no trailing '=' to push it.
		if (lineBuffer.length() > 0) {
			output = appendString(output, lineBuffer.toString(), lineCount++);
			System.gc();
			lineBuffer.delete(0, lineBuffer.length());
		}
		output = trimArray(output, lineCount);
		System.gc();
		return output;
	}

	/**
	 * Replaces only the first '$'; any later '$' is copied unchanged. Text with no '$' comes back
	 * unchanged.
	 */
	public static String replacePlaceholder(String text, String replacement) {
		char[] source = text.toCharArray();
		StringBuffer result = new StringBuffer();
		boolean replaced = false;
		for (int i = 0; i < source.length; i++) {
			if (!replaced && source[i] == '$') {
				replaced = true;
				result.append(replacement);
			} else {
				result.append(source[i]);
			}
		}
		return result.toString();
	}

	/**
	 * The number is converted with plain decimal formatting, so -5 inserts "-5".
	 */
	public static String replaceNumber(String text, int value) {
		return replacePlaceholder(text, "" + value);
	}

	/**
	 * Row pitch for menus; it depends on menuFont, so setMenu must run before this is called.
	 */
	public static int menuItemHeight() {
		return fontHeight(menuFont) + lineSpacing;
	}

	/**
	 * Same as the full setMenu with wrapping turned off.
	 */
	public static void setMenu(String[] items, int x, int y, int width, int height, int flags, Font font, int red, int green, int blue, int style, boolean includeHeader) {
		setMenu(items, x, y, width, height, flags, font, red, green, blue, style, includeHeader, false);
	}

	public static void setMenu(String[] items, int x, int y, int width, int height, int flags, Font font, int red, int green, int blue, int style, boolean includeHeader, boolean wrap) {
		// With includeHeader, the height of one GameView line is taken from the usable height
		// before any scroll limit is computed.
		if (includeHeader) {
			height -= GameView.getLineHeight();
		}
		menuItems = items;
		menuX = x;
		menuY = y;
		menuWidth = width;
		menuHeight = height;
		menuFlags = flags;
		menuFont = font;
		menuRed = red;
		menuGreen = green;
		menuBlue = blue;
		menuStyle = style;
		menuWrap = wrap;
		// With flag 2, the rows are centered in the space left over, and overflow starts at the
		// top. For a height of 100 and a row pitch of 20: 3 rows give scroll 20 and minimum 40,
		// while 8 rows give scroll 0 and minimum -60.
		menuScroll = (menuFlags & 2) != 0 ? (menuHeight - menuItemHeight() * menuItems.length) >> 1 : 0;
		if (menuScroll < 0) {
			menuScroll = 0;
		}
		menuScrollMin = -menuItems.length * menuItemHeight() + menuHeight;
	}

	/**
	 * Drops the rows and font; drawMenu and updateMenu must not run again until setMenu.
	 */
	public static void clearMenu() {
		menuItems = null;
		menuFont = null;
	}

	/**
	 * Draws the rows from menuY + menuScroll inside a clip set to the menu box, then restores the
	 * caller's clip. This also sets the graphics font to menuFont, which stays set afterward.
	 */
	public static void drawMenu(Graphics g) {
		int y = menuY + menuScroll;
		int startIndex = 0;
		int count = menuItems.length;
		int itemHeight = menuItemHeight();
		boolean centered = (menuFlags & 1) != 0;
		g.setFont(menuFont);
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		// When wrapping, the clip is widened by twice menuPadding so the arrows placed to the
		// right of the menu stay visible.
		g.setClip(menuX, menuY, menuWidth + (menuWrap ? (menuPadding << 1) : 0), menuHeight);
		// Stops at the first row that starts below the box, and skips rows that end above it, so
		// only visible rows are drawn.
		for (int i = startIndex; i < count && y < menuY + menuHeight; i++, y += itemHeight) {
			if (y + itemHeight > menuY) {
				if (centered) {
					drawCenteredText(g, menuItems[i], menuX + menuWidth / 2, y, menuRed, menuGreen, menuBlue, menuStyle);
				} else {
					drawText(g, menuItems[i], menuX, y, menuRed, menuGreen, menuBlue, menuStyle);
				}
			}
		}
		if ((menuFlags & 4) != 0) {
			// Arrows sit menuPadding past the right edge when wrapping, or menuPadding + menuGap
			// inside it otherwise.
			int arrowX = menuX + menuWidth + (menuWrap ? menuPadding : -menuPadding - menuGap);
			// The up arrow appears only when rows are hidden above and on the blinkOn phase; the
			// down arrow below uses the opposite phase.
			if (menuScroll < 0 && blinkOn) {
				int top = menuY + menuGap;
				setDrawColorRgb(g, textRed, textGreen, textBlue);
				drawArrow(g, arrowX, top, menuPadding, 0);
				setDrawColorRgb(g, highlightRed, highlightGreen, highlightBlue);
				drawArrow(g, arrowX, top + 1, menuPadding - 2, 0);
			}
			if (menuScroll > menuScrollMin && !blinkOn) {
				int bottom = menuY + menuHeight - 1 - menuGap;
				setDrawColorRgb(g, textRed, textGreen, textBlue);
				drawArrow(g, arrowX, bottom, menuPadding, 1);
				setDrawColorRgb(g, highlightRed, highlightGreen, highlightBlue);
				drawArrow(g, arrowX, bottom - 1, menuPadding - 2, 1);
			}
		}
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	/**
	 * Key bit 1 scrolls back up and bit 2 scrolls down, one row pitch per call, clamped to 0 and
	 * menuScrollMin. With a pitch of 20 and scroll -30, one up step gives -10 and the next gives
	 * 0. The blink timer advances on every call, with or without flag 4.
	 */
	public static void updateMenu(int keys, int deltaTime) {
		int itemHeight = menuItemHeight();
		if ((menuFlags & 4) != 0) {
			if ((keys & 1) != 0 && menuScroll < 0) {
				menuScroll += itemHeight;
				if (menuScroll > 0) {
					menuScroll = 0;
				}
			} else if ((keys & 2) != 0 && menuScroll > menuScrollMin) {
				menuScroll -= itemHeight;
				if (menuScroll < menuScrollMin) {
					menuScroll = menuScrollMin;
				}
			}
		}
		tickAnimation(deltaTime);
	}

	/**
	 * Draws length lines, each one pixel longer on both sides than the last, from an apex at (x,
	 * y). Direction 0 points up, 1 down, 2 left and 3 right; any other value draws nothing.
	 */
	public static void drawArrow(Graphics g, int x, int y, int length, int direction) {
		for (int i = 0; i < length; i++) {
			switch (direction) {
			case 0:
				g.drawLine(x - i, y + i, x + i, y + i);
				break;
			case 1:
				g.drawLine(x - i, y - i, x + i, y - i);
				break;
			case 2:
				g.drawLine(x + i, y - i, x + i, y + i);
				break;
			case 3:
				g.drawLine(x - i, y - i, x - i, y + i);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The toggle happens once the total reaches 500, and any excess is discarded. Steps of 120
	 * therefore flip it every fifth call, at 600.
	 */
	public static void tickAnimation(int deltaTime) {
		tickCounter += deltaTime;
		if (tickCounter >= 500) {
			tickCounter = 0;
			blinkOn = !blinkOn;
		}
	}

	/**
	 * Row pitch for lists; it depends on listFont, so setList must run first.
	 */
	public static int listItemHeight() {
		return fontHeight(listFont) + lineSpacing;
	}

	/**
	 * Preloads every row icon plus the selection icon through GameView, and clearList unloads the
	 * same ids, so the two must be called in pairs. The selection starts on the first non-null
	 * row. In scrolling mode, the rows are vertically centered if they fit, counting only non-null
	 * rows.
	 */
	public static void setList(String[] items, short[] icons, short[] altIcons, boolean[] disabled, short selectIcon, boolean skipDisabled, int x, int y, int width, int height, int flags, Font font, int red, int green, int blue, int style, boolean includeHeader) {
		if (includeHeader) {
			height -= GameView.getLineHeight();
		}
		listSelectIcon = selectIcon;
		listDisabled = disabled;
		skipDisabledItemsFlag = skipDisabled;
		listIcons = icons;
		listIconsAlt = altIcons;
		if (listIcons != null) {
			for (int i = 0; i < listIcons.length; i++) {
				GameView.preload(listIcons[i]);
			}
		}
		if (listIconsAlt != null) {
			for (int i = 0; i < listIconsAlt.length; i++) {
				GameView.preload(listIconsAlt[i]);
			}
		}
		if (selectIcon >= 0) {
			GameView.preload(listSelectIcon);
		}
		listItems = items;
		listX = x;
		listY = y;
		listWidth = width;
		listHeight = height;
		listFlags = flags;
		listFont = font;
		listRed = red;
		listGreen = green;
		listBlue = blue;
		listStyle = style;
		// select the first non-empty entry
		listSelected = 0;
		// At least one row must be non-null, otherwise this runs past the end of the array.
		while (listItems[listSelected] == null) {
			listSelected++;
		}
		// Screen mode shows one row at a time, so it needs no scroll values.
		if ((listFlags & 2) == 0) {
			int visibleCount = 0;
			for (int i = 0; i < listItems.length; i++) {
				if (items[i] != null) {
					visibleCount++;
				}
			}
			int itemHeight = listItemHeight();
			listScroll = (listHeight - visibleCount * itemHeight) >> 1;
			if (listScroll < 0) {
				listScroll = 0;
			}
			listScrollMin = -visibleCount * itemHeight + listHeight;
		}
		// No row is hovered until setListHover is called.
		listHover = -1;
	}

	/**
	 * Mirrors the preloads done by setList, then drops all list state; drawList and moveSelection
	 * must not run again until setList.
	 */
	public static void clearList() {
		if (listIcons != null) {
			for (int i = 0; i < listIcons.length; i++) {
				GameView.unload(listIcons[i]);
			}
		}
		if (listIconsAlt != null) {
			for (int i = 0; i < listIconsAlt.length; i++) {
				GameView.unload(listIconsAlt[i]);
			}
		}
		if (listSelectIcon >= 0) {
			GameView.unload(listSelectIcon);
		}
		listIcons = null;
		listIconsAlt = null;
		listDisabled = null;
		listItems = null;
		listFont = null;
	}

	/**
	 * In scrolling mode, finds the top of the target row by counting only non-null rows before it,
	 * then shifts listScroll just enough to bring that row inside the box. With listY 10, height
	 * 100, pitch 20 and the row top at 95, listScroll drops by 6, putting the row at 89. The
	 * selection is updated in both modes.
	 */
	public static void scrollListTo(int index) {
		if ((listFlags & 2) == 0) {
			int itemHeight = listItemHeight();
			int scroll = listY + listScroll;
			for (int i = 0; i < index; i++) {
				if (listItems[i] != null) {
					scroll += itemHeight;
				}
			}
			if (scroll < listY) {
				listScroll += listY - scroll;
			} else if (scroll >= listY + listHeight - itemHeight) {
				listScroll += listY + listHeight - itemHeight - scroll - 1;
			}
		}
		listSelected = index;
	}

	public static void setListHover(int index) {
		listHover = index;
	}

	/**
	 * Draws either the single selected row with blinking left/right arrows (screen mode) or every
	 * non-null row with scroll arrows. It also moves listScroll when the selected row is out of
	 * view, so each draw can change the scroll state. The caller's clip is restored at the end.
	 */
	public static void drawList(Graphics g) {
		boolean screenMode = (listFlags & 2) != 0;
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		g.setClip(listX, listY, listWidth, listHeight);
		boolean centered = (listFlags & 1) != 0;
		if (screenMode) {
			// single entry shown, with left/right arrows
			g.setFont(listFont);
			String label = listItems[listSelected];
			int textWidth = textWidth(listFont, label);
			// Arrow row position: one row pitch minus menuPadding below listY.
			int textY = listY + (listItemHeight() - menuPadding);
			int rightArrowX;
			int leftArrowX;
			if (centered) {
				int iconCenter = listX + listWidth / 2;
				if (listIcons != null) {
					GameView.drawIcon(g, GameView.iconAnchor, listIcons[listSelected], iconCenter, listY, GameView.iconMirror, true);
				}
				drawCenteredText(g, label, iconCenter, listY, listRed, listGreen, listBlue, listStyle);
				int textLeft = listX + ((listWidth - textWidth) >> 1);
				rightArrowX = textLeft + textWidth + menuGap;
				leftArrowX = textLeft - (menuPadding + menuGap);
			} else {
				int iconLeftPos = listX + menuPadding + menuGap;
				if (listIcons != null) {
					GameView.drawIcon(g, GameView.iconAnchor, listIcons[listSelected], iconLeftPos, listY, GameView.iconMirror, true);
				}
				drawText(g, label, iconLeftPos, listY, listRed, listGreen, listBlue, listStyle);
				leftArrowX = listX;
				rightArrowX = listX + textWidth + (menuGap << 1) + menuPadding;
			}
			// The side arrows show only on the blinkOn phase, and each one only when a non-null
			// row exists on that side. Disabled rows count as neighbors here.
			if (blinkOn) {
				boolean hasPrev = false;
				boolean hasNext = false;
				int prevIndex = listSelected;
				while (prevIndex > 0) {
					prevIndex--;
					if (listItems[prevIndex] != null) {
						hasPrev = true;
						break;
					}
				}
				int nextIndex = listSelected;
				while (nextIndex < listItems.length - 1) {
					nextIndex++;
					if (listItems[nextIndex] != null) {
						hasNext = true;
						break;
					}
				}
				if (hasPrev) {
					setDrawColorRgb(g, textRed, textGreen, textBlue);
					drawArrow(g, leftArrowX, textY, menuPadding, 2);
					setDrawColorRgb(g, highlightRed, highlightGreen, highlightBlue);
					drawArrow(g, leftArrowX + 1, textY, menuPadding - 2, 2);
				}
				if (hasNext) {
					setDrawColorRgb(g, textRed, textGreen, textBlue);
					drawArrow(g, rightArrowX + menuPadding, textY, menuPadding, 3);
					setDrawColorRgb(g, highlightRed, highlightGreen, highlightBlue);
					drawArrow(g, rightArrowX + menuPadding - 1, textY, menuPadding - 2, 3);
				}
			}
		} else {
			int scroll = listY + listScroll;
			int startIndex = 0;
			int count = listItems.length;
			int itemHeight = listItemHeight();
			g.setFont(listFont);
			// 1: selected entry above the view, 2: below it
			int autoScroll = 0;
			for (int i = startIndex; i < count; i++) {
				short icon = -1;
				// The selected row takes its icon from listIcons and every other row from
				// listIconsAlt; a missing array means no icon.
				if (i == listSelected) {
					if (listIcons != null) {
						icon = listIcons[i];
					}
				} else if (listIconsAlt != null) {
					icon = listIconsAlt[i];
				}
				String label = listItems[i];
				if (label != null) {
					int colorR, colorG, colorB;
					if (i == listSelected) {
						colorR = selectedRed;
						colorG = selectedGreen;
						colorB = selectedBlue;
						// Records whether the selected row is above the box (1) or too low to fit
						// fully (2), so the scroll can be nudged after the loop.
						if (scroll < listY) {
							autoScroll = 1;
						} else if (scroll >= listY + listHeight - itemHeight) {
							autoScroll = 2;
						}
					} else if (i == listHover) {
						colorR = hoverRed;
						colorG = hoverGreen;
						colorB = hoverBlue;
					} else {
						colorR = listRed;
						colorG = listGreen;
						colorB = listBlue;
					}
					// The disabled color is applied last, so a disabled row never shows the
					// selected or hover color.
					if (listDisabled != null && listDisabled[i]) {
						colorR = disabledRed;
						colorG = disabledGreen;
						colorB = disabledBlue;
					}
					if (centered) {
						int centerX = listX + listWidth / 2;
						if (icon >= 0) {
							GameView.drawIcon(g, GameView.iconAnchor, icon, centerX, scroll, GameView.iconMirror, true);
						}
						drawCenteredText(g, label, centerX, scroll, colorR, colorG, colorB, listStyle);
						// The selection icon is drawn on top of disabled rows only, after their
						// text.
						if (listDisabled != null && listDisabled[i] && listSelectIcon >= 0) {
							GameView.drawIcon(g, GameView.iconAnchor, listSelectIcon, centerX, scroll, GameView.iconMirror, true);
						}
					} else {
						int iconX = listX;
						if (icon >= 0) {
							GameView.drawIcon(g, GameView.iconAnchor, icon, iconX, scroll, GameView.iconMirror, true);
						}
						drawText(g, label, listX, scroll, colorR, colorG, colorB, listStyle);
						if (listDisabled != null && listDisabled[i] && listSelectIcon >= 0) {
							GameView.drawIcon(g, GameView.iconAnchor, listSelectIcon, iconX, scroll, GameView.iconMirror, true);
						}
					}
					// Null rows add no height, so they hide entries without leaving gaps.
					scroll += itemHeight;
				}
			}
			int step;
			// Scrolling eases by half a row pitch per frame, at least 1 pixel. A pitch of 15 moves
			// 7 pixels per draw until the row is in view.
			if ((step = itemHeight >> 1) <= 0) {
				step = 1;
			}
			switch (autoScroll) {
			case 1:
				listScroll += step;
				break;
			case 2:
				listScroll -= step;
				break;
			default:
				break;
			}
			// The vertical scroll arrows sit just inside the right edge of the list box.
			int arrowX = listX + listWidth - menuPadding - 1;
			if (listScroll < 0 && blinkOn) {
				int top = listY + 1;
				setDrawColorRgb(g, textRed, textGreen, textBlue);
				drawArrow(g, arrowX, top, menuPadding, 0);
				setDrawColorRgb(g, highlightRed, highlightGreen, highlightBlue);
				drawArrow(g, arrowX, top + 1, menuPadding - 2, 0);
			}
			if (listScroll > listScrollMin && !blinkOn) {
				int bottom = listY + listHeight - 2;
				setDrawColorRgb(g, textRed, textGreen, textBlue);
				drawArrow(g, arrowX, bottom, menuPadding, 1);
				setDrawColorRgb(g, highlightRed, highlightGreen, highlightBlue);
				drawArrow(g, arrowX, bottom - 1, menuPadding - 2, 1);
			}
		}
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	/**
	 * Moves the selection and skips null rows. In vertical mode, with skipDisabledItemsFlag set,
	 * it also skips disabled rows. Flag 4 wraps from one end to the other. Without it, stepping
	 * past an end stays on the end row if that row is selectable, or goes back to where it
	 * started. With wrapping, at least one selectable row must exist or the loop never ends.
	 */
	public static int moveSelection(int keys, int deltaTime) {
		int previous = listSelected;
		if ((listFlags & 2) != 0) {
			if ((keys & 4) != 0) {
				do {
					listSelected--;
					if (listSelected < 0) {
						if ((listFlags & 4) == 0) {
							// At the start of the list without wrapping: row 0 is kept if it is
							// non-null, otherwise the previous selection is restored.
							listSelected = listItems[listSelected + 1] == null ? previous : 0;
							break;
						}
						listSelected = listItems.length - 1;
					}
				} while (listItems[listSelected] == null);
			} else if ((keys & 8) != 0) {
				do {
					listSelected++;
					if (listSelected >= listItems.length) {
						if ((listFlags & 4) == 0) {
							listSelected = listItems[listSelected - 1] == null ? previous : listItems.length - 1;
							break;
						}
						listSelected = 0;
					}
				} while (listItems[listSelected] == null);
			}
		} else if ((keys & 1) != 0) {
			do {
				listSelected--;
				if (listSelected < 0) {
					if ((listFlags & 4) == 0) {
						// Same edge rule for vertical mode, except that row 0 must also pass the
						// disabled check before it can be kept.
						if (listItems[listSelected + 1] != null && (listDisabled == null || !skipDisabledItemsFlag || !listDisabled[listSelected + 1])) {
							listSelected = 0;
							break;
						}
						listSelected = previous;
						break;
					}
					listSelected = listItems.length - 1;
				}
			} while (listItems[listSelected] == null || listDisabled != null && skipDisabledItemsFlag && listDisabled[listSelected]);
		} else if ((keys & 2) != 0) {
			do {
				listSelected++;
				if (listSelected >= listItems.length) {
					if ((listFlags & 4) == 0) {
						if (listItems[listSelected - 1] != null && (listDisabled == null || !skipDisabledItemsFlag || !listDisabled[listSelected - 1])) {
							listSelected = listItems.length - 1;
							break;
						}
						listSelected = previous;
						break;
					}
					listSelected = 0;
				}
			} while (listItems[listSelected] == null || listDisabled != null && skipDisabledItemsFlag && listDisabled[listSelected]);
		}
		// Returns -1 and advances the blink timer unless key bit 0x10 or 0x20 is set. In that case
		// it returns the selected index without ticking the timer.
		if ((keys & 0x20) == 0 && (keys & 0x10) == 0) {
			tickAnimation(deltaTime);
			return -1;
		}
		return listSelected;
	}

	// ================= Localization =================

	public static void initLevelNames() {
		// Only the outer array is created, one slot per levelTable row.
		levelNames = new String[levelTable.length][];
	}

	// ================= Low-level helpers =================

	public static void intToBytes(int _value, byte[] container, int index) {
		// Big-endian: 258 is stored as 00 00 01 02 starting at index.
		container[index] = (byte) ((_value & 0xff000000) >> 24);
		container[index + 1] = (byte) ((_value & 0xff0000) >> 16);
		container[index + 2] = (byte) ((_value & 0xff00) >> 8);
		container[index + 3] = (byte) (_value & 0xff);
	}

	public static int bytesToInt(byte[] source, int index) {
		// Reverses intToBytes. Each byte is masked with 0xff so its sign does not spread into the
		// higher bits, so FF FF FF FE gives -2.
		return source[index + 3] & 0xff | (source[index + 2] & 0xff) << 8 | (source[index + 1] & 0xff) << 16 | (source[index] & 0xff) << 24;
	}

	public static short bytesToShort(byte[] source, int index) {
		// Big-endian, and the cast back to short keeps the sign: 01 02 gives 258, FF FE gives -2.
		return (short) ((source[index + 1] & 0xff) | (source[index] & 0xff) << 8);
	}

	// ================= Settings persistence =================

	public static int recordSize() {
		// Layout: byte 0 language, byte 1 sound level, byte 2 vibration, bytes 3 to 14 the three
		// high scores at 4 bytes each, bytes 15 to 18 the total score, which adds up to 19.
		return 19;
	}

	/**
	 * Reads the layout given by recordSize. The caller must pass at least 19 bytes, which loadGame
	 * checks.
	 */
	public static void loadSettings(byte[] data) {
		languageIndex = data[0];
		// An out-of-range language byte is kept as it is; languageFallback is set only if
		// GameView.detectLocale also returns false.
		if (languageIndex >= languageNames.length && !GameView.detectLocale()) {
			languageFallback = true;
		}
		soundLevel = data[1];
		vibrationOn = data[2] != 0;
		for (int i = 0; i < 3; i++) {
			highScores[i] = bytesToInt(data, 3 + i * 4);
		}
		GameView.totalScore = bytesToInt(data, 15);
	}

	/**
	 * Writes exactly the fields loadSettings reads, at the same offsets, into a buffer of
	 * recordSize bytes.
	 */
	public static void saveSettings(byte[] data) {
		data[0] = languageIndex;
		data[1] = soundLevel;
		data[2] = (byte) (vibrationOn ? 1 : 0);
		for (int i = 0; i < 3; i++) {
			intToBytes(highScores[i], data, 3 + i * 4);
		}
		intToBytes(GameView.totalScore, data, 15);
	}

	/**
	 * Only the scores are cleared, in memory; nothing is written to the store here.
	 */
	public static void resetSettings() {
		for (int i = 0; i < 3; i++) {
			highScores[i] = 0;
		}
		GameView.totalScore = 0;
	}

	/**
	 * Inserts the score into the descending list, shifting lower entries down and dropping the
	 * last one. With scores 500, 300 and 100, a score of 400 gives 500, 400, 300. Zero and exact
	 * duplicates return false without saving. Any other score saves the whole settings record,
	 * even when it did not place.
	 */
	public static boolean addHighScore(int score) {
		if (score == 0) {
			return false;
		}
		for (int i = 0; i < 3; i++) {
			if (score == highScores[i]) {
				return false;
			}
			if (highScores[i] < score) {
				for (int j = 2; j >= i + 1; j--) {
					highScores[j] = highScores[j - 1];
				}
				highScores[i] = score;
				break;
			}
		}
		saveGame();
		// a score below the three is no high score
		return score >= highScores[2];
	}

	// ================= Rendering primitive =================

	public static void fillBackground(Graphics g, int red, int green, int blue) {
		// Fills the whole view, from GameView.viewWidth and viewHeight, and leaves that color set
		// on the graphics context.
		setDrawColorRgb(g, red, green, blue);
		g.fillRect(0, 0, GameView.viewWidth, GameView.viewHeight);
	}

	// sine lookup table (200 steps per period, scaled to 32767)
	public static final short[] sineTable = { 0, 1029, 2057, 3083, 4106, 5126, 6140, 7148, 8149, 9141, 10125, 11099, 12062, 13013, 13951, 14876, 15786, 16680, 17557, 18418, 19260, 20083, 20887, 21669, 22431, 23170, 23886, 24579, 25248, 25891, 26509, 27101, 27666, 28204, 28714, 29196, 29649, 30072, 30466, 30830, 31164, 31466, 31738, 31978, 32187, 32364, 32509, 32622, 32703, 32751, 32767, 32751, 32703, 32622, 32509, 32364, 32187, 31978, 31738, 31466, 31164, 30830, 30466, 30072, 29649, 29196, 28714, 28204, 27666, 27101, 26509, 25891, 25248, 24579, 23886, 23170, 22431, 21669, 20887, 20083, 19260, 18418, 17557, 16680, 15786, 14876, 13951, 13013, 12062, 11099, 10125, 9141, 8149, 7148, 6140, 5126, 4106, 3083, 2057, 1029, 0, -1029, -2057, -3083, -4106, -5126, -6140, -7148, -8149, -9141, -10125, -11099, -12062, -13013, -13951, -14876, -15786, -16680, -17557, -18418, -19260, -20083, -20887, -21669, -22431, -23170, -23886, -24579, -25248, -25891, -26509, -27101, -27666, -28204, -28714, -29196, -29649, -30072, -30466, -30830, -31164, -31466, -31738, -31978, -32187, -32364, -32509, -32622, -32703, -32751, -32767, -32751, -32703, -32622, -32509, -32364, -32187, -31978, -31738, -31466, -31164, -30830, -30466, -30072, -29649, -29196, -28714, -28204, -27666, -27101, -26509, -25891, -25248, -24579, -23886, -23170, -22431, -21669, -20887, -20083, -19260, -18418, -17557, -16680, -15786, -14876, -13951, -13013, -12062, -11099, -10125, -9141, -8149, -7148, -6140, -5126, -4106, -3083, -2057, -1029 };
}
