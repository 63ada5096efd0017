<#-- First line: the subject; the rest: the body. Variables: name, fichiers ("f&&f&&"),
     commandes (per file, "a##b##&&c##&&"). -->
[${notifications[0].name}] Commandes en erreur dans les fichiers IBU
<#list notifications as n>
<#assign commandes = n.commandes?split("&&")>
Commandes des fichiers IBU intégrés qui ne correspondent à aucune étape :
<#list n.fichiers?split("&&") as fichier>
<#if fichier?has_content>
Fichier ${fichier} :
<#list ((commandes[fichier?index])!"")?split("##") as commande>
<#if commande?has_content>
- ${commande}
</#if>
</#list>
</#if>
</#list>

</#list>
